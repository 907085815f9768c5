package com.norvevo.passport.jwt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.norvevo.passport.entity.UctUser;
import com.norvevo.tools.ConfigUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the JSON web tokens of the JWT login, signed with HS256 and the jwt.secret setting.
 */
public class JwtUtil {

	private static final Logger log = LoggerFactory.getLogger(JwtUtil.class);

	private JwtUtil() {
	}

	public static JwtUtil newInstance() {
		return new JwtUtil();
	}

	/**
	 * The user as JSON text, without the password.
	 */
	public String generalSubject(UctUser user) {
		SimplePropertyPreFilter filter = new SimplePropertyPreFilter();
		filter.getExcludes().add("userPass");
		return JSON.toJSONString(user, filter);
	}

	/**
	 * A signed token: type as the "type" claim, id as the token id, audience a comma-separated
	 * list of system names, valid for ttlMillis from now, subject the user JSON. Null when
	 * signing fails (for example when jwt.secret is not set).
	 */
	public String uniCreateJwt(String type, String id, String audience, long ttlMillis, String subject) {
		try {
			long now = System.currentTimeMillis();
			Algorithm algorithm = Algorithm.HMAC256(ConfigUtil.getInstance().findValueByKey("jwt.secret"));
			return JWT.create()
					.withClaim("type", type)
					.withJWTId(id)
					.withAudience(audience.split(","))
					.withSubject(subject)
					.withIssuedAt(new Date(now))
					.withExpiresAt(new Date(now + ttlMillis))
					.sign(algorithm);
		} catch (Exception e) {
			log.error("jwt signing failed: {}", e.getMessage());
			return null;
		}
	}
}
