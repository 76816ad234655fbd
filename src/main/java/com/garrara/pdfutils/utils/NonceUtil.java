/*
 * Generates nonces from SecureRandom as BigInteger values whose minimal two's-complement form is
 * exactly 8 bytes.
 */
package com.garrara.pdfutils.utils;

import com.garrara.utils.ByteUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

public class NonceUtil {

  	/**
  	 * 8Byte 길이의 Nonce를 생성한다.
  	 */
  	public static BigInteger getNonce() {
  		// 길이가 8Byte
  		int byteLen = 8;
  		byte[] randbyte = new byte[byteLen];
  		BigInteger nonce;

  		SecureRandom rand = new SecureRandom();
  		// The loop retries whenever the form is shorter or longer; for example, a value whose
  		// first byte is 0x00 and second below 0x80 encodes in 7 bytes.
  		do {
  			rand.nextBytes(randbyte);

  			int randint = ByteUtil.byteToint(byteLen, randbyte);
  			byte[] noncebytes = ByteUtil.intToByte(byteLen, randint);

  			nonce = new BigInteger(noncebytes);
  		}while(nonce.toByteArray().length != 8);

  		return nonce;
  	}


}
