// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.util.Base64;

public class Base64Util {

	/**
	 * Base64 text (line breaks allowed) to bytes.
	 */
	public static byte[] decode(byte[] data) {
		return Base64.getMimeDecoder().decode(data);
	}
}
