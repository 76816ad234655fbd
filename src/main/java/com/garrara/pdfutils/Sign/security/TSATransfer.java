/*
 * Serializable holder for one time-stamp request: the TSA URL and credentials, a timeout, the
 * encoded request bytes with an encoding label, and two public/private key pairs. It has no
 * behaviour beyond the constructor defaults and plain getters and setters, so any checking of
 * these values is left to whoever reads them.
 */
package com.garrara.pdfutils.Sign.security;

import java.io.Serializable;
import java.security.PrivateKey;
import java.security.PublicKey;

public class TSATransfer implements Serializable {
    /**
     * Fixed identifier for Java serialization; changing it makes instances serialized earlier fail
     * to deserialize.
     */
    private static final long serialVersionUID = 20140225L;
  
    private String tsaUrl;
    private String tsaUser;
    private String tsaPwd;
    private int timeOut;
    private byte[] requestBytes;
    private String encoding;
    private PrivateKey signPrivateKey;
    private PublicKey signPublicKey;
    private PrivateKey kmPrivateKey;
    private PublicKey kmPublicKey;

    /**
     * The URL, user and password start as empty strings rather than null, the timeout as 3 and the
     * encoding label as Base64, while the request bytes and all four keys stay null.
     */
    public TSATransfer() {
        this.tsaUrl = "";
        this.tsaUser = "";
        this.tsaPwd = "";
        this.timeOut = 3;
        this.requestBytes = null;
        this.encoding="Base64";
    }


    public String getTsaUrl() {
        return tsaUrl;
    }

    public void setTsaUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

    public String getTsaUser() {
        return tsaUser;
    }

    public void setTsaUser(String tsaUser) {
        this.tsaUser = tsaUser;
    }

    public String getTsaPwd() {
        return tsaPwd;
    }

    public void setTsaPwd(String tsaPwd) {
        this.tsaPwd = tsaPwd;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public byte[] getRequestBytes() {
        return requestBytes;
    }

    /**
     * Stores the caller's array itself, not a copy, so later changes to that array show through
     * getRequestBytes.
     */
    public void setRequestBytes(byte[] requestBytes) {
        this.requestBytes = requestBytes;
    }


    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    public PrivateKey getSignPrivateKey() {
        return signPrivateKey;
    }

    public void setSignPrivateKey(PrivateKey signPrivateKey) {
        this.signPrivateKey = signPrivateKey;
    }
    public PublicKey getSignPublicKey() {
        return signPublicKey;
    }

    public void setSignPublicKey(PublicKey signPublicKey) {
        this.signPublicKey = signPublicKey;
    }
    public PrivateKey getKmPrivateKey() {
        return kmPrivateKey;
    }

    public void setKmPrivateKey(PrivateKey kmPrivateKey) {
        this.kmPrivateKey = kmPrivateKey;
    }
    public PublicKey getKmPublicKey() {
        return kmPublicKey;
    }

    public void setKmPublicKey(PublicKey kmPublicKey) {
        this.kmPublicKey = kmPublicKey;
    }
}
