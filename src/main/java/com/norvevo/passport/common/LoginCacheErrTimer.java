/*
 * Tracks wrong-password attempts for each remote IP and user name pair in tokens kept by
 * PassPortConst, and decides whether a login must wait. setErrToken records a failure: it raises
 * the count freely below 3, raises it only after a wait at 3, 6 and 9, and writes a black-roster
 * entry at 12. checkErrToken reports whether the current count and the elapsed time still block
 * the user. Both methods are synchronized on the singleton, which also serializes use of the
 * shared SimpleDateFormat.
 */
package com.norvevo.passport.common;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.passport.entity.BlackRoster;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.passport.manager.BlackRosterManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginCacheErrTimer {
	private static LoginCacheErrTimer instance;
	private LoginCacheErrTimer(){
		
	}
	public static LoginCacheErrTimer getInstance(){
		if(null==instance){
			instance=new LoginCacheErrTimer();
		}
		return instance;
	}
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Fetched from the Spring context when the singleton is first built, so the context must
	 * already be loaded before getInstance is called.
	 */
	private BlackRosterManager blackRosterManager= (BlackRosterManager)SpringContextLoader.getBean("blackRosterManager");
	

	@SuppressWarnings("unchecked")
	public synchronized Object setErrToken(ParamsVo vo,String remoteIp,BlackRoster br,UctUser obj) throws ParseException{
		String userEname=obj.getUserEname();
		LonErrToken token = PassPortConst.getLonErrToken(remoteIp, userEname);
		if(!Validator.isEmpty(token)){
			String count=token.getLoginCount();
			int errcount=Integer.parseInt(count);
			
			// Formatting and then reparsing the current time drops the milliseconds, so both dates
			// compare at whole-second precision.
			Date d1 = df.parse(df.format(new Date())); 
			Date d2 = df.parse(token.getLoginTime()); 
			
			long diff = d1.getTime() - d2.getTime();
			
			// Elapsed whole minutes, truncated: 9 minutes 59 seconds gives 9.
			long midd=diff/1000L/60L; 
			if(errcount==3){
				//错误3次后，间隔10分钟以上才继续累加
				if(midd>=10){
					errcount++;
					token.setLoginTime(df.format(new Date()));
					token.setLoginCount(errcount+"");
				}
			}else if(errcount==6){
				//错误6次后，间隔半小时以上才继续累加
				if(midd>=30){
					errcount++;
					token.setLoginTime(df.format(new Date()));
					token.setLoginCount(errcount+"");
				}
			}else if(errcount==9){
				if(midd>=1440){
					errcount++;
					token.setLoginTime(df.format(new Date()));
					token.setLoginCount(errcount+"");
				}
			}
			else if(errcount==12){
				ParamsVo<BlackRoster> brVo=new ParamsVo<BlackRoster>();
				br=new BlackRoster();
				br.setBrCreatetime(df.format(new Date()));
				br.setBrIpaddress(remoteIp);
				br.setBrRemark("密码登录错误超过12次");
				br.setUserEname("PASSPORT");
				br.setBrAccount(userEname);
				brVo.setObj(br);
				String brId=blackRosterManager.saveInfo(brVo);
				// The count is left at 12 either way, so every later failure reaches this branch
				// again.
				if(!Validator.isNull(brId)){
					token.setLoginCount("12");
				}
			}
			else {
				errcount++;
				token.setLoginTime(df.format(new Date()));
				token.setLoginCount(errcount+"");
			}
		}else{
			// First failure for this IP and user: the count starts at 1, and the cache id joins
			// the IP and the user name.
			token= new LonErrToken();
			token.setLoginTime(df.format(new Date()));
			token.setCacheId(remoteIp+userEname);
			token.setUserEname(userEname);
			token.setLoginCount("1");
		}
		PassPortConst.setLonErrToken(remoteIp,userEname,token);
		return null;
	}
	/**
	 * True at the counts of wrong passwords where a right password must still wait: 3, 6, 9 and
	 * above 12 (the counts at which setErrToken makes the user wait).
	 */
	public boolean isWaitCount(LonErrToken token) {
		int c = Integer.parseInt(token.getLoginCount());
		return c == 3 || c == 6 || c == 9 || c > 12;
	}
	/***
	 * flag=false 可以登入 flag=true 不允许登入
	 * @param remoteIp
	 * @param userEname
	 * @return
	 * @throws ParseException 
	 */
	public synchronized boolean checkErrToken(String remoteIp,String userEname) throws ParseException{
		LonErrToken token = PassPortConst.getLonErrToken(remoteIp, userEname);
		if(!Validator.isEmpty(token)){
			String count=token.getLoginCount();
			int errcount=Integer.parseInt(count);
			
			Date d1 = df.parse(df.format(new Date())); 
			Date d2 = df.parse(token.getLoginTime()); 
			
			long diff = d1.getTime() - d2.getTime();//这样得到的差值是毫秒级别
			
			long midd=diff/1000L/60L; 
			// Example: a count of 3 with the last failure 7 minutes ago gives midd 7, which is
			// below 10, so the login is refused; counts of 1 and 2 fall in this band too.
			if(errcount<=3){
				if(midd<10){
					return true;
				}
			}else if(errcount>3&&errcount<=6){
				//只有响应时间超过半小时才可以登入
				if(midd<30){
					return true;
				}
			}else if(errcount>6&&errcount<=9){
				if(midd<(60*24)){
					return true;
				}
			}else if(errcount>9){
				return true;
			}
			return false;
		}
		return false;
	}
}
