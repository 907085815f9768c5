/*
 * Resolves the login token for tokenId and returns either its id or, when loginType is given, the
 * whole Token, with the user name as the message. With refresh "T", a user name and no stored
 * token, getToken builds and stores a fresh token from the user record. With refresh "T" and an
 * existing token, the token is written back through JedisSsoUtil. Without a token the entity is
 * "F", and the message is the expired-or-not-logged-in text unless getToken replaced it with a
 * status reason.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.cache.util.Validator;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;

public class CheckTokenIdPlugin  extends SuperPluginConnector {
	
	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new  ResultEntity();
		result.setResult("true");
		String tokenId=(String)paramsvo.getParams("tokenId");
		// refresh defaults to "F" when absent, so only an explicit "T" creates or rewrites tokens.
		String refresh=StrUtil.doNull(paramsvo.getParamsToStr("refresh"),"F");
		String sysAccreditip=(String)paramsvo.getParams("sysAccreditip");
		Token token=PassPortConst.getToken(tokenId);
		String userEname=String.valueOf(paramsvo.getParams("userEname"));
		
		boolean mark=true;
		result.setMessage("认证已过期或未登录");
		
		 if(Validator.isEmpty(token)&&Validator.isNotNull(userEname)&&"T".equals(refresh)){
			 token=getToken(result,sysAccreditip,userEname);
			 if(!Validator.isEmpty(token)){
				 String loginType=String.valueOf(paramsvo.getParams("loginType"));
				 result.setEntity(StrUtil.isNull(loginType)?token.getTokenId():token);
				 // A freshly built token answers with the login name as it was sent, so no
				 // decryption is needed here.
				 result.setMessage(userEname);
				 return result;
			 }
		}else if(!Validator.isEmpty(token)&&Validator.isNotNull(userEname)&&"T".equals(refresh)){
			JedisSsoUtil.getInstance().setLoginToken(tokenId, 0, token);
		}
		 
		if (!Validator.isEmpty(token)&&mark&&token!=null) {
			// getToken stores the user name encrypted with DesUtils, so it is decrypted before
			// being returned as the message.
			String ename = DesUtils.getInstance().decrypt(token.getUserEname());
			String loginType=String.valueOf(paramsvo.getParams("loginType"));
			result.setEntity(StrUtil.isNull(loginType)?token.getTokenId():token);
			result.setMessage(ename);
			return result;
		}
		result.setEntity("F");	
			return result;
			
		}
		
	/**
	 * Builds a token only for a user whose status fields are present, who is not deleted
	 * (delStatus "T" or status -1) and who is not disabled (status 0). Each refusal writes its
	 * reason into result and returns null. An unknown user also returns null, leaving result as
	 * execute set it. On success it clears the error token for this IP and user, then stores the
	 * token through PassPortConst.setToken, passing whether synFlag equals "1".
	 */
	private  Token getToken(ResultEntity result,String sysAccreditip,String userName){
		Token token=null;
		UctUser obj=(UctUser) getUserByEname(userName);
		if(!Validator.isEmpty(obj)){
			String delStatus=obj.getDelStatus();
			Integer userStatus=obj.getUserStatus();
			// Checked first, so the comparisons below never unbox a null userStatus.
			if(Validator.isEmpty(userStatus)||Validator.isNull(delStatus)){
				result.setEntity("F");
				result.setMessage("用户状态异常,请联系系统管理员");
				return null;
			}
			if("T".equals(delStatus)||userStatus==-1){
				result.setEntity("F");
				result.setMessage("用户已留痕删除,请联系系统管理员");
				return null;
			}else if(userStatus==0){
				result.setEntity("F");
				result.setMessage("用户已停用,请联系系统管理员");
				return null;
			}
			token=new Token();
			String tokenId = PassPortConst.createTokenId(obj.getUserEname());
			String db_userEname=obj.getUserEname();
			 // 生成token
			token.setTokenId(tokenId);
			//记录加密后的登录名
			token.setUserEname(DesUtils.getInstance().encrypt(db_userEname));
			token.setUserCname(obj.getUserCname());
			token.setLoginTime(DateUtils.Now.fmt_yyyyMMdd_HHmm());
			if (StrUtil.isNotNull(obj.getEmail())) {
					token.setEmail(DesUtils.getInstance().encrypt(obj.getEmail()));
			}
			if (StrUtil.isNotNull(obj.getMobile())) {
					token.setMobile(DesUtils.getInstance().encrypt(obj.getMobile()));
			}

			token.setUserId(obj.getUserId());
			LoginInfo loginInfo = new LoginInfo();
		    //登录系统的IP地址
		    loginInfo.setLgnLastipaddress(sysAccreditip);
		    loginInfo.setUserEname(db_userEname);
			token.setLoginInfo(loginInfo);
			token.setCustomerType(obj.getCustomerType());
			token.setUserLevel(obj.getUserLevel());
			token.setUserType(obj.getUserType());
			PassPortConst.detLonErrToken(sysAccreditip,obj.getUserEname());
			String synFlag=ConfigUtil.getInstance().getValueByKey("synFlag");
			PassPortConst.setToken("1".equals(synFlag), tokenId, token);
		}
	return token;
}
	
	


}
