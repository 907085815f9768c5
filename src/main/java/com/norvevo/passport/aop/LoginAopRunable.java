/*
 * Carries one user's login record from a pool thread into storage and audit trails. run first
 * sends a login or logout event to the log client when the operation type asks for it. It then
 * edits or inserts the record through the login-info manager, keyed by user name. Last, it copies
 * the record to the daily login file or to loginLogCache, as the crLginFileFlag setting chooses.
 * saveInfo also puts the record into the shared ParamsVo, and the file writer reads it from there
 * afterwards, so saveInfo must run before the file step.
 */
package com.norvevo.passport.aop;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.LogClient;
import com.norvevo.database.constant.SpringContextLoader;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.database.db.IDao;
import com.norvevo.method.SystemRunnable;
import com.norvevo.passport.common.FileUtils;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.manager.LoginInfoManager;
import com.norvevo.passport.service.CacheHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginAopRunable extends SystemRunnable{
	private Logger log =LoggerFactory.getLogger(LoginAopRunable.class);
	IDao loginInfoDao;
	public void setLoginInfoDao(IDao loginInfoDao){
		this.loginInfoDao=loginInfoDao;
	}
	/**
	 * Read once when the runnable is built: T writes the record to the daily file, O and M put it
	 * in loginLogCache under its token id, and P or any other value does nothing more.
	 */
	private String CRLGINFILEFLAG=SystemTools.getInstance().getValue("crLginFileFlag");
	private LoginInfoManager loginInfoManager;
	private LoginInfo loginInfo;
	private String operaType;
	public LoginAopRunable(LoginInfo loginInfo){
		this.loginInfo=loginInfo;
	}
	public LoginAopRunable(LoginInfo loginInfo,String operaType){
		this.loginInfo=loginInfo;
		this.operaType=operaType;
	}
	@Override
	public void run() {
		// Every Throwable is caught and logged here, so a failing store or cache call never
		// escapes into the pool thread.
		try {
			ParamsVo<LoginInfo> param=new ParamsVo<LoginInfo>();
			param.setInfoId(loginInfo.getUserEname());
			//用户登入登出统计
			saveLogInfo();
			//用户登入共享
			saveInfo(param);
			if("T".equals(CRLGINFILEFLAG)){
				FileUtils.getInstance().createLoginFile(param);
			}else if("O".equals(CRLGINFILEFLAG)){
				CacheHelper.getInstance().getCache("loginLogCache").createCacheObject(loginInfo.getTokenId(),loginInfo);
			}else if("P".equals(CRLGINFILEFLAG)){
				//P模式不做处理
			}else if("M".equals(CRLGINFILEFLAG)){
				CacheHelper.getInstance().getCache("loginLogCache").createCacheObject(loginInfo.getTokenId(),loginInfo);
			}
		} catch (Throwable e) {
			log.error("异常", e);
			e.printStackTrace();
		}
	}
	private void saveLogInfo(){
		// Only the two-argument constructor sets operaType; when it is null or any other value, no
		// audit entry is sent.
		if("login".equals(operaType)||"logout".equals(operaType)){
			Map<String,Object> logMap=new HashMap<String, Object>();
			logMap.put("logOperationType",operaType);
			logMap.put("logClassName","com.norvevo.uct.common.entity.User");
			logMap.put("logIp",loginInfo.getLgnLastipaddress());
			logMap.put("log_userEname",loginInfo.getUserEname());
			log.info("用户["+operaType+"] logMap->"+logMap);
			LogClient.getInstance().execute(logMap);
		}
	}
	private void useCacheBackFile(ParamsVo<LoginInfo> param){
		List<String> lst=CacheHelper.getInstance().getCache("loginLogCache").getAllKeys();
		// Backs up the cache only when its key count is a positive multiple of 100: 200 keys
		// writes every entry, while 150 or 0 keys writes nothing.
		int mt=lst.size()%100;
		if(mt==0&&lst.size()!=0){
			List<Object> listObj=CacheHelper.getInstance().getCache("loginLogCache").getObjects(lst);
			for(int i=0;i<listObj.size();i++){
				LoginInfo info=(LoginInfo)listObj.get(i);
				param.setObjs(info);
				FileUtils.getInstance().createLoginFile(param);
			}
		}
	}
	private Object saveInfo(ParamsVo<LoginInfo> param){
		Object msg=null;
		// The lookup uses infoId, which run set to the user name; a found record is edited,
		// otherwise a new one is saved.
		Object existing =getLoginInfoManager().getInfoById(param);
		param.setObj(loginInfo);
		//异常在日志中记录
		if(!Validator.isEmpty(existing)){
			msg=getLoginInfoManager().editInfo(param);
		}else{
			msg=getLoginInfoManager().saveInfo(param);
		}
		return msg;
	}
	private LoginInfoManager getLoginInfoManager(){
		if(null==loginInfoManager){
			loginInfoManager=(LoginInfoManager)SpringContextLoader.getBean("loginInfoManager");
		}
		return loginInfoManager;
	}
	
}
