// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Replaces every occurrence of find, taken literally (no regular expression).
	 */
	public static String replaceAll(String str, String find, String replace) {
		return str.replace(find, replace);
	}

	/**
	 * Splits at every occurrence of delim, taken literally.
	 */
	public static String[] split(String str, String delim) {
		return str.split(Pattern.quote(delim));
	}
}
