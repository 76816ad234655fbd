// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTime {

	public static String getDateTime(String format) {
		return getDate(new Date(), format);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate(Date date) {
		return getDate(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDate(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}
}
