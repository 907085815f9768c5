/*
 * Ends a login session. execute requires tokenId, loads the Token, requires userEname to match the
 * token's decrypted name or its userId, deletes the token and sends a logout record to LogClient.
 * Result is always "true"; the entity is "F" for bad input or mismatch, "N" when the token is gone
 * and "T" on success.
 */
package com.norvevo.passport.service.plugins;

import com.norvevo.api.manager.PluginConnector;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.LogClient;
import com.norvevo.passport.common.DesUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.Token;
import com.norvevo.tools.StrUtil;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户退出
 */
public class LogoutUserPlugin implements PluginConnector {

	private Logger log = LoggerFactory.getLogger(this.getClass());

	@Override
	public Object execute(ParamsVo paramsvo) throws Exception {
		ResultEntity result = new ResultEntity();
		result.setResult("true");

		String tokenVal = (String) paramsvo.getParams("tokenId");
		String userEname = (String) paramsvo.getParams("userEname");
		if (Validator.isNull(tokenVal)) {
			result.setMessage("缺少必要参数:[tokenId]");
			result.setEntity("F");
			return result;
		}

		// The token is checked before userEname, so an expired token yields "N" even when
		// userEname is missing.
		Token token = PassPortConst.getToken(tokenVal);
		if (Validator.isEmpty(token)) {
			result.setMessage("证书已失效或不存在");
			result.setEntity("N");
			return result;
		}
		//对用户进行验证 
		if (Validator.isNull(userEname)) {
			result.setMessage("缺少必要参数:[userEname]");
			result.setEntity("F");
			return result;
		}
		String userEnameEn = DesUtils.getInstance().decrypt(token.getUserEname());
		// Matching userId lets JWT sessions, whose userId is the random login code, be ended with
		// that code instead of the name.
		if(!userEname.equals(userEnameEn) && !userEname.equals(token.getUserId())){
			result.setMessage("用户名不匹配");
			result.setEntity("F");
			return result;
		}
		// StrUtil.doNull chooses between Client-IP and requestIp; sysAccreditip is a further
		// choice when the log record is built.
		String clientIp = StrUtil.doNull(paramsvo.getParamsToStr("Client-IP"),paramsvo.getParamsToStr("requestIp"));
		// The token is deleted using the encrypted name as stored in it.
		PassPortConst.detToken(tokenVal, token.getUserEname());
		
		result.setMessage("用户退出成功");
		result.setEntity("T");

		Map<String,Object> logMap = new HashMap<String,Object>();
		logMap.put("logOperationType","logout");//日志操作类型
		logMap.put("logClassName","com.norvevo.uct.common.entity.User");//classname为实体类名
		logMap.put("logIp",StrUtil.doNull(clientIp,paramsvo.getParamsToStr("sysAccreditip")));
		// The log gets the decrypted name, not the value the caller sent.
		logMap.put("log_userEname",userEnameEn);//用户英文名称
		log.info("用户退出 logMap->"+logMap);
		LogClient.getInstance().execute(logMap);
		return result;
	}
}
