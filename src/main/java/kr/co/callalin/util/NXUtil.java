package kr.co.callalin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NXUtil {
	/**
	 * Now, formatted with a SimpleDateFormat pattern such as "yyyyMMdd".
	 */
	public static String getCurrentTimeFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}
}
