/*
 * Extends iText's time-stamp client contract with access to a SpongyCastle round trip. It adds
 * overloads that get a token for a message imprint with or without certificate settings, and
 * getters for the raw request, response and token bytes. It also offers Base64 forms of the
 * request and response, and setTSAInfo to register a callback that inspects the parsed token info.
 */
package com.garrara.pdfutils.Sign.security;

import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.SignCertUtil;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public interface TSAClient extends com.itextpdf.text.pdf.security.TSAClient {
    /**
     * Returns an estimate of the number of bytes needed for the token.
     * @return Returns an estimate of the number of bytes needed for the token
     */
    public int getTokenSizeEstimate();
    
    public String getDigestAlgorithm();
    
    public MessageDigest getMessageDigest() throws GeneralSecurityException;
     
    public byte[] getTimeStampToken(final byte[] imprint) throws Exception;
    
    public byte[] getTimeStampToken(SignCertUtil signCertUtil, final byte[] imprint) throws Exception;
    
    public byte[] getTimeStampToken(ICertInfo sct,final byte[] imprint) throws Exception;

    public TimeStampTokenInfo getTimeStampInfo();

    public  byte[]  getTimeStampResponse();

    public  String  getTimeStampResponseBase64() throws Exception;

    public  byte[]  getTimeStampRequest();

    public  String  getTimeStampRequestBase64() throws Exception;

    public  byte[]  getTimeStampTokenByte();
    public  void setTimeStampTokenByte(byte[] TimeStampTokenByte);
    public TimeStampToken getTimeStampToken();
    public void setTSAInfo(TSAInfoSpongyCastle tsaInfo) ;
}
