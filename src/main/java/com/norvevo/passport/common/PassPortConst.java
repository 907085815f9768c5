/*
 * Reads, writes and deletes login tokens, failed-login records and the user-to-token mapping. Each
 * operation first asks JedisSsoUtil whether Redis caching is on and otherwise falls back to named
 * caches from CacheHelper. Redis keys are the cache name, an underscore and the id, while local
 * caches are selected by that name and keyed by the bare id. The class also reads signing settings
 * from a cached properties object and builds encrypted token ids.
 */
package com.norvevo.passport.common;

import com.norvevo.cache.service.impl.LoadCacheFactory;
import com.norvevo.cache.service.impl.redis.JedisSsoUtil;
import com.norvevo.cache.util.Validator;
import com.norvevo.client.AesClientUtil;
import com.norvevo.database.constant.SystemTools;
import com.norvevo.passport.entity.LonErrToken;
import com.norvevo.passport.entity.Token;
import com.norvevo.passport.service.CacheHelper;
import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.DateUtils;
import com.norvevo.tools.StrUtil;
import com.norvevo.tools.UUIDUtil;

import java.util.Properties;

public class PassPortConst {

	/**
	 * Comma-separated file extensions, without dots.
	 */
	public final static String SUFFIX = "js,css,png,jpg,gif,bmp,swf,fla,ico";
	/**
	 * Name of the local token cache and the prefix of Redis token keys.
	 */
	private final static String TOKEN_KEY = "loginToken";
	private final static String TOKEN_ERROR_KEY = "loginErrToken";
	private final static String TOKEN_USERNAME_KEY = "userEnaemForTokenId";
	
	private PassPortConst(){}

	
	/**
	 * The key is the IP and the user name joined with no separator, so getLonErrToken,
	 * setLonErrToken and detLonErrToken must receive the same pair to reach the same record;
	 * returns null when nothing is stored.
	 */
	public static LonErrToken getLonErrToken(String remoteIp, String userEname) {
		LonErrToken token = null;
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			token = (LonErrToken) JedisSsoUtil.getInstance().getCacheObjectByKey(TOKEN_ERROR_KEY + "_" + remoteIp + userEname);
		} else {
			token = (LonErrToken) CacheHelper.getInstance().getCache(TOKEN_ERROR_KEY).getCacheCloneByKey(remoteIp + userEname);
		}
		
		return token;
	}

	
	public static void setLonErrToken(String remoteIp, String userEname, LonErrToken token) {
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			JedisSsoUtil.getInstance().setLoginErrToken(remoteIp + userEname, 0, token);
		} else {
			CacheHelper.getInstance().getCache(TOKEN_ERROR_KEY).createCacheObject(remoteIp + userEname, token);
		}		
	}
	
	
	public static void detLonErrToken(String remoteIp, String userEname) {
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			JedisSsoUtil.getInstance().removeCacheObject(TOKEN_ERROR_KEY + "_" + remoteIp + userEname);
			// Besides the value itself, the prefixed key is also removed from the list named by
			// TOKEN_ERROR_KEY.
			JedisSsoUtil.getInstance().delListInfo(TOKEN_ERROR_KEY, TOKEN_ERROR_KEY + "_" + remoteIp + userEname);
		} else {
			CacheHelper.getInstance().getCache(TOKEN_ERROR_KEY).removeCacheObject(remoteIp + userEname);
		}		
	}
	
	
	public static Token getToken(String tokenId) {
		Token token = null;
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			token = (Token) JedisSsoUtil.getInstance().getCacheObjectByKey(TOKEN_KEY + "_" + tokenId);
		} else {
			token = (Token) CacheHelper.getInstance().getCache(TOKEN_KEY).getCacheCloneByKey(tokenId);
		}
		
		return token;
	}

	
	/**
	 * When synFlag is true, any token already mapped to the user's name is deleted before the new
	 * one is stored, so the newest login replaces the earlier session.
	 */
	public static void setToken(boolean synFlag, String tokenId, Token token) {
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			
			if (synFlag) {
				String tokenMapId = JedisSsoUtil.getInstance().getUserEnaemForTokenId(token.getUserEname());
				if (!Validator.isNull(tokenMapId)) {
					// The previous token is cleared both from the SystemTools cache and from
					// Redis, under the same prefixed key.
					SystemTools.getInstance().getCache(TOKEN_KEY).removeCacheObject(TOKEN_KEY + "_" + tokenMapId);
					JedisSsoUtil.getInstance().removeCacheObject(TOKEN_KEY + "_" + tokenMapId);
				}
			}
			
			// In Redis the user-to-token mapping is written even when synFlag is false, with 43200
			// passed as its expiry argument.
			JedisSsoUtil.getInstance().setUserEnaemForTokenId(token.getUserEname(), tokenId, 43200);

			JedisSsoUtil.getInstance().setLoginToken(tokenId, 0, token);
		} else {
			
			if (synFlag) {
				String tokenMapId = (String) CacheHelper.getInstance().getCache(TOKEN_USERNAME_KEY).getCacheCloneByKey(token.getUserEname());
				if (!Validator.isNull(tokenMapId)) {
					CacheHelper.getInstance().getCache(TOKEN_KEY).removeCacheObject(tokenMapId);
				}
				
				// Locally the mapping is written only when synFlag is true.
				CacheHelper.getInstance().getCache(TOKEN_USERNAME_KEY).createCacheObject(token.getUserEname(), tokenId);
			}
			CacheHelper.getInstance().getCache(TOKEN_KEY).createCacheObject(tokenId, token);
		}				
	}
	
	
	public static void detToken(String tokenId) {
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			JedisSsoUtil.getInstance().removeCacheObject(TOKEN_KEY + "_" + tokenId);
			JedisSsoUtil.getInstance().delListInfo(TOKEN_KEY, TOKEN_KEY + "_" + tokenId);
		} else {
			CacheHelper.getInstance().getCache(TOKEN_KEY).removeCacheObject(tokenId);
		}		
	}


	/**
	 * Reads synFlag from configuration; only the value "1" also drops the user-to-token mapping.
	 */
	public static void detToken(String tokenId, String userName) {
		
		String synFlag = ConfigUtil.getInstance().findValueByKey("synFlag");

		if (JedisSsoUtil.getInstance().isRedisCache()) {
			JedisSsoUtil.getInstance().removeCacheObject(TOKEN_KEY + "_" + tokenId);
			JedisSsoUtil.getInstance().delListInfo(TOKEN_KEY, TOKEN_KEY + "_" + tokenId);

			if ("1".equals(synFlag)) {
				JedisSsoUtil.getInstance().removeCacheObject("userEnameForTokenId_" + userName);
			}
		} else {
			CacheHelper.getInstance().getCache(TOKEN_KEY).removeCacheObject(tokenId);
			if ("1".equals(synFlag)) {
				CacheHelper.getInstance().getCache(TOKEN_USERNAME_KEY).removeCacheObject(userName);
			}
		}
	}
	
	
	/**
	 * String.valueOf turns a missing entry into the four-letter text "null", not a null reference,
	 * so callers must check for that text.
	 */
	public static String getUserEnaemForTokenId(String desEname) {
		if (JedisSsoUtil.getInstance().isRedisCache()) {
			return String.valueOf(JedisSsoUtil.getInstance().getUserEnaemForTokenId(desEname));
		} else {
			return String.valueOf(CacheHelper.getInstance().getCache(TOKEN_USERNAME_KEY).getCacheCloneByKey(desEname));
		}
	}
	
	
	/**
	 * Returns an empty string when the properties object is absent from the cache.
	 */
	public static String getSignConfig(String key) {
		Properties prop = (Properties) LoadCacheFactory.getInstance().getCacheManager("").getCacheObjectByKey("sso-sign.properties");
		if (prop != null) {
			return StrUtil.doNull(prop.getProperty(key), "");
		}
		return "";
	}
	
	
	/**
	 * The plain text is the current time cut to the hour, in milliseconds, plus a fixed offset,
	 * then "|" and the user name; it is encrypted and prefixed with a random string.
	 */
	public static String createTokenId(String userEname) {
		String randNum = UUIDUtil.getRandomStr("1", 4, 0);

		long endTime = com.norvevo.tools.DateUtils.strToLong(DateUtils.Now.fmt_yyyyMMdd_HH(), DateUtils.FmtStr.yyyyMMdd_HH) + 39600000L;
		String tokenId = randNum + AesClientUtil.getInstance().encryptEcbMode(endTime + "|" + userEname);
		
		return tokenId;
	}
}
