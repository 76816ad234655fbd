package com.garrara.pdfutils.Sign;

/**
 * 로그용 16진수 문자열 변환
 */
public class ByteUtils {

	public static String toHexString(byte[] data) {
		return toHexString(data, 0, data.length);
	}

	/**
	 * offset 부터 length 바이트를 대문자 16진수로 반환한다. 예: {0x00, 0xD0} -> "00D0"
	 */
	public static String toHexString(byte[] data, int offset, int length) {
		return new String(org.spongycastle.util.encoders.Hex.encode(data, offset, length)).toUpperCase();
	}
}
