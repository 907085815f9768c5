/*
 * Authenticates a login request against a member record fetched from an Elasticsearch index and
 * returns the outcome in a ResultEntity. execute validates the name and password, then calls
 * getUserByUserName. That method spreads requests across comma-separated endpoints using the
 * shared round-robin counter. execute then checks the password and member status and builds a
 * Token from the record.
 */
package com.norvevo.passport.service.plugins;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norvevo.api.vo.ParamsVo;
import com.norvevo.api.vo.ResultEntity;
import com.norvevo.client.HttpClientUtils;
import com.norvevo.passport.common.PassPortConst;
import com.norvevo.passport.entity.LoginInfo;
import com.norvevo.passport.entity.Token;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.PropertiesConfig;
import com.norvevo.tools.StrUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class LoginUserForEsPlugin extends SuperPluginConnector {

	@Override
	public Object execute(ParamsVo vo) throws Exception {
		// String.valueOf turns a missing address into the text "null" rather than null.
		String addressIP = String.valueOf(vo.getParams("addressIP"));
		String userEname = (String) vo.getParams("userEname");
		String upass = (String) vo.getParams("userPass");
		// 授权结果
		ResultEntity result = new ResultEntity();
		// Result stays "true" on every path; failure is signalled by entity "F" plus a message.
		result.setResult("true");
		if (StrUtil.isNull(userEname) || StrUtil.isNull(upass)) {
			result.setEntity("F");
			result.setMessage(StrUtil.isNull(userEname) ? "用户名不能为空" : "密码不能为空");
			return result;
		}
		JSONObject userObj = getUserByUserName(userEname);
		// An empty object means no response or no hit, and gets the same generic message as a
		// wrong password.
		if (!userObj.isEmpty()) {
			// Comparison ignores case, and the input is compared directly with the stored value.
			if (!upass.equalsIgnoreCase(userObj.getString("userPass"))) {
				result.setEntity("F");
				result.setMessage("登录信息有误");
				return result;
			}
			int userStatus = userObj.getIntValue("memberStatus");
			// Status 2 or above counts as disabled; 0 and 1 may log in.
			if (userStatus >= 2) {
				result.setEntity("F");
				result.setMessage("用户已停用,请联系系统管理员");
				return result;
			}
			// 用户认证成功
			Token token = new Token();
			// The token id and the token's user name both come from unionid, not from the name
			// that was typed.
			String tokenId = PassPortConst.createTokenId(userObj.getString("unionid"));
			// token信息
			token.setTokenId(tokenId);
			token.setUserEname(userObj.getString("unionid"));
			token.setUserCname(StrUtil.doNull(userObj.getString("userCname"), "微信用户"));
			token.setLoginTime(DateUtils.Now.fmt_yyyyMMdd_HHmmss());
			if (StrUtil.isNotNull(userObj.getString("phone")))
				token.setMobile(userObj.getString("phone"));
			token.setUserId(userObj.getString("memberId"));
			result.setEntity(token);
			result.setMessage("登录成功");
			// 记录用户登录信息
			LoginInfo loginInfo = new LoginInfo();
			loginInfo.setLgnLastipaddress(addressIP);
			// 去除密码
			userObj.remove("userPass");
			loginInfo.setTokenId(tokenId);
			loginInfo.setUserEname(userObj.toJSONString());
			return result;
		} else {
			result.setEntity("F");
			result.setMessage("登录信息有误");
			return result;
		}
	}

	private JSONObject getUserByUserName(String userEname){
		// quoted and escaped JSON string literal of the user name
		String term = JSON.toJSONString(userEname);
		StringBuilder sb = new StringBuilder();
		// The should clause matches the value against unionid, userEname or phone, and size 1
		// keeps only the first hit.
		sb.append("{\"query\":{\"bool\":{\"should\":");
		sb.append("[{\"term\":{\"unionid\":" + term + "}},{\"term\":{\"userEname\":" + term
							+ "}},{\"term\":{\"phone\":" + term + "}}]");
		sb.append("}},\"from\":0,\"size\":1}");
		JSONObject source = new JSONObject();
		String esUrl=PropertiesConfig.getApplicatinConfig("es.req.url");
		// With one URL and no comma, it is used as is.
		if(esUrl.indexOf(",")>-1){
			String[]esUrls= esUrl.split(",");
			int indexNum = incrementAndGetModulo(esUrls.length);
			esUrl=esUrls[indexNum];
		}
		String url=esUrl+"/kww_member/_search";
		String resText=HttpClientUtils.getInstance().sendHttpEs(url,"post",null,sb.toString(),"json");
		if (StrUtil.isNotNull(resText)) {
			JSONObject rejson = JSON.parseObject(resText);
			if (rejson.containsKey("hits")) {
				JSONObject hits = rejson.getJSONObject("hits");
				if (hits.getLong("total") > 0) {
					JSONArray array = hits.getJSONArray("hits");
					source = array.getJSONObject(0).getJSONObject("_source");
				}
			}
		}
	// Stays empty unless total is above zero.
	return source;
	}
	
	 /**
	  * Shared by all calls on this instance, so successive lookups rotate endpoints.
	  */
	 private AtomicInteger nextServerCyclicCounter = new AtomicInteger(0);
	/**
	 * Get next modulo number in a sequential counter.
	 */
	private int incrementAndGetModulo(int modulo) {
		// The compare-and-set retries when another thread moved the counter. With three URLs,
		// successive calls return 1, 2, 0, 1.
		for (;;) {
			int current = nextServerCyclicCounter.get();
			int next = (current + 1) % modulo;
			if (nextServerCyclicCounter.compareAndSet(current, next))
				return next;
		}
	}
}
