/*
 * Holds no working client: getTimeStampToken always throws an Exception whose message names the
 * class of obj, so obj must be non-null, and getTimeStampTokenByte returns null.
 */
package com.garrara.pdfutils.Sign.security;

/**
 * 第三方客户端
 * 目前没有支持
 */
public class ThirdPartyTSAClient {

    private byte[]            TimeStampTokenByte             = null;

    public ThirdPartyTSAClient() {
        TimeStampTokenByte = null;
    }

    public byte[] getTimeStampToken(Object obj,byte[] imprint) throws Exception {
        throw new Exception(obj.getClass().getName()+"는(은) 더 이상 지원되지 않는 TSA 클라이언트입니다.");
    }
    public byte[] getTimeStampTokenByte() {
        return TimeStampTokenByte;
    }
}
