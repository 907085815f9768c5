/* Stand-in for the maker's library class com.norvevo.tools.DateUtils: only the members the passport calls. */
package com.norvevo.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date text in the local time zone.
 */
public class DateUtils {

	private DateUtils() {
	}

	/** Date patterns. */
	public static final class FmtStr {

		public static final String yyyyMMdd_HH = "yyyy-MM-dd HH";
		public static final String yyyyMMdd_HHmm = "yyyy-MM-dd HH:mm";
		public static final String yyyyMMdd_HHmmss = "yyyy-MM-dd HH:mm:ss";

		private FmtStr() {
		}
	}

	/** The current time as text in one of the FmtStr patterns. */
	public static final class Now {

		private Now() {
		}

		/** e.g. "2024-05-01 13". */
		public static String fmt_yyyyMMdd_HH() {
			return format(new Date(), FmtStr.yyyyMMdd_HH);
		}

		/** e.g. "2024-05-01 13:07". */
		public static String fmt_yyyyMMdd_HHmm() {
			return format(new Date(), FmtStr.yyyyMMdd_HHmm);
		}

		/** e.g. "2024-05-01 13:07:45". */
		public static String fmt_yyyyMMdd_HHmmss() {
			return format(new Date(), FmtStr.yyyyMMdd_HHmmss);
		}
	}

	/** The date as text in the pattern (SimpleDateFormat). */
	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * The time (milliseconds since 1970) that the text names in the pattern.
	 *
	 * @throws IllegalArgumentException when the text does not match the pattern
	 */
	public static long strToLong(String str, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(str).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("date text '" + str + "' does not match '" + pattern + "'", e);
		}
	}
}
