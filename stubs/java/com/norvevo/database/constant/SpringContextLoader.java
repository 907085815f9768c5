/* Stand-in for the maker's library class com.norvevo.database.constant.SpringContextLoader: only the members the passport calls. */
package com.norvevo.database.constant;

import java.util.Locale;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.util.StringUtils;

/**
 * A Spring bean that keeps the application context, so code outside Spring can reach beans and
 * messages.
 */
public class SpringContextLoader implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/** The bean of that name, or null before the context is set. */
	public static Object getBean(String name) {
		if (context == null) {
			return null;
		}
		return context.getBean(name);
	}

	/**
	 * The message of that key in that locale (e.g. "zh_CN"), with {0}... filled from params; the
	 * default when the key is unknown or the context is not set.
	 */
	public static String getMessage(String localeStr, String key, Object[] params, String defaultMsg) {
		if (context == null) {
			return defaultMsg;
		}
		Locale locale = StringUtils.hasText(localeStr) ? StringUtils.parseLocaleString(localeStr) : Locale.getDefault();
		return context.getMessage(key, params, defaultMsg, locale);
	}
}
