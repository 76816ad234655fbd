package com.garrara.pdfutils.utils;

import com.garrara.utils.ByteUtil;

import java.math.BigInteger;
import java.security.SecureRandom;

public class NonceUtil {

  	/**
  	 * 8Byte 길이의 Nonce를 생성한다.
  	 */
  	public static BigInteger getNonce() {
  		int byteLen = 0;			
  		int tempint = 0;
  		byte[] noncebytes = null;
  		byte[] randbyte;
  		BigInteger nonce;

  		byteLen = 8;
  		randbyte= new byte[byteLen];
  		// 길이가 8Byte

  		nonce = null;

  		SecureRandom rand = new SecureRandom();
  		do {
  			rand.nextBytes(randbyte);

  			tempint= ByteUtil.byteToint(byteLen, randbyte);
  			noncebytes = ByteUtil.intToByte(byteLen, tempint);

  			nonce = new BigInteger(noncebytes);
  		}while(nonce.toByteArray().length != 8);

  		return nonce;
  	}


}
