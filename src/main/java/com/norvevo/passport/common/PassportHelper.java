package com.norvevo.passport.common;

import com.norvevo.tools.ConfigUtil;
import com.norvevo.tools.StrUtil;
import com.norvevo.tools.UUIDUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * Small helpers of the passport: cookies, signatures, formats, messages.
 */
public class PassportHelper {

	/**
	 * Path prefixes the SSO filter lets through without any check (SsoServerFilter.jkWhite adds
	 * its own entries).
	 */
	public static List<String> whiteJK = new ArrayList<String>();

	private static final PassportHelper instance = new PassportHelper();

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	private PassportHelper() {
	}

	public static PassportHelper getInstance() {
		return instance;
	}

	/**
	 * The text after the last '.' of the URI ("action" for "/a/b.action"), "" when there is none.
	 */
	public String parseUrlSuffix(String uri) {
		if (uri == null) {
			return "";
		}
		int i = uri.lastIndexOf('.');
		return i < 0 ? "" : uri.substring(i + 1);
	}

	/**
	 * The token id of the request: the value of the cookie named by the cookieName setting, null
	 * when there is no such cookie.
	 */
	public String getTokenId(HttpServletRequest request) {
		String name = ConfigUtil.getInstance().findValueByKey("cookieName");
		Cookie[] cookies = request.getCookies();
		if (name == null || cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			if (name.equals(cookie.getName())) {
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * Same as getTokenId.
	 */
	public String getCurrCookie(HttpServletRequest request) {
		return getTokenId(request);
	}

	/**
	 * Lower-case hex SHA-1 of the text (UTF-8).
	 */
	public String SHA1(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return DatatypeConverter.printHexBinary(md.digest(text.getBytes(StandardCharsets.UTF_8))).toLowerCase(Locale.ROOT);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lower-case hex SHA-1 of the items joined in their order.
	 */
	public String SHA1(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(item);
		}
		return SHA1(sb.toString());
	}

	/**
	 * True when the address is a path on this server, or an http(s) address whose host is the
	 * sys_domain setting or lies under it: the only places the passport redirects to unsigned.
	 */
	public boolean isSysDomainUrl(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("/")) {
			return !url.startsWith("//") && !url.startsWith("/\\");
		}
		String domain = StrUtil.doNull(ConfigUtil.getInstance().findValueByKey("sys_domain"), "").toLowerCase(Locale.ROOT);
		try {
			URI uri = new URI(url);
			String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase(Locale.ROOT);
			return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && domain.length() > 0
					&& (host.equals(domain) || host.endsWith("." + domain));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * The client's address: the first address of X-Forwarded-For (or Proxy-Client-IP,
	 * WL-Proxy-Client-IP) when a proxy set one, else the remote address.
	 */
	public String getIpAddr(HttpServletRequest request) {
		String[] headers = { "x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP" };
		for (String header : headers) {
			String ip = request.getHeader(header);
			if (ip != null && ip.length() > 0 && !"unknown".equalsIgnoreCase(ip)) {
				int comma = ip.indexOf(',');
				return (comma < 0 ? ip : ip.substring(0, comma)).trim();
			}
		}
		return request.getRemoteAddr();
	}

	/**
	 * The message of the key from the web application context, in the request's locale;
	 * defaultMessage when there is none (as WelcomeAction.getMessage).
	 */
	public String getMessage(HttpServletRequest request, String msgKey, String[] params, String defaultMessage) {
		WebApplicationContext context = RequestContextUtils.findWebApplicationContext(request);
		Locale locale = RequestContextUtils.getLocale(request);
		String msg = context.getMessage(msgKey, params, defaultMessage, locale);
		return StrUtil.doNull(msg, defaultMessage);
	}

	public boolean emailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public boolean mobileFormat(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * The current time in seconds since 1970-01-01 (UTC), as UctUser.createTime keeps it.
	 */
	public Integer sysNowDateTypeInt() {
		return Integer.valueOf((int) (System.currentTimeMillis() / 1000L));
	}

	/**
	 * A text of n random digits.
	 */
	public String createRandomString(int n) {
		return UUIDUtil.getRandomStr("1", n, 0);
	}

	/**
	 * "w" on Windows, "u" on other systems.
	 */
	public String getSysOs() {
		String os = System.getProperty("os.name", "");
		return os.toLowerCase(Locale.ROOT).startsWith("windows") ? "w" : "u";
	}
}
