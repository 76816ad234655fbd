// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

public class Hex {

	/**
	 * Bytes to ASCII hex bytes, e.g. {0x0A, 0xFF} -> "0aff".
	 */
	public static byte[] encode(byte[] data) {
		return org.spongycastle.util.encoders.Hex.encode(data);
	}
}
