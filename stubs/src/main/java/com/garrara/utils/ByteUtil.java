// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.util.Arrays;

/**
 * Every socket message starts with a 5-byte header: a 4-byte big-endian length of what follows,
 * then a 1-byte code.
 */
public class ByteUtil {

	public static byte[] intToByteArray(int value) {
		return intToByte(4, value);
	}

	/**
	 * The length field of a message header.
	 */
	public static int getLength(byte[] header) {
		return byteToint(4, header);
	}

	/**
	 * The code of a message header (byte 4), unsigned.
	 */
	public static int getResponseCode(byte[] header) {
		return header[4] & 0xFF;
	}

	public static byte[] getBytes(byte[] data, int offset, int length) {
		return Arrays.copyOfRange(data, offset, offset + length);
	}

	/**
	 * The first length bytes read big-endian; past four bytes the earlier ones shift out.
	 */
	public static int byteToint(int length, byte[] data) {
		int value = 0;
		for (int i = 0; i < length; i++) {
			value = (value << 8) | (data[i] & 0xFF);
		}
		return value;
	}

	/**
	 * value written big-endian into length bytes. Java takes an int shift modulo 32, so past four
	 * bytes the value repeats: 8 bytes hold it twice.
	 */
	public static byte[] intToByte(int length, int value) {
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++) {
			data[i] = (byte) (value >>> (8 * (length - 1 - i)));
		}
		return data;
	}
}
