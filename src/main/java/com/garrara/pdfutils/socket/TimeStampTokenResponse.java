/*
 * Holds a parsed time-stamp reply. setHeader derives the body length and response code from the
 * 5-byte header; the encrypted body and its decrypted form are then stored through setData and
 * setTSRequest. isValidResponse reports whether the header code matched the expected value.
 */
package com.garrara.pdfutils.socket;

import com.garrara.utils.ByteUtil;

import java.io.IOException;

public class TimeStampTokenResponse {
  /**
   * Code that a successful reply must carry.
   */
  private final int TokenResp = 0x01;

  private int tokenResp = 0x00;

  private byte[] Header = new byte[5];

  private byte[] Data = null;

  private byte[] TSRequest = null;

  private int DataLength = 0;

  public TimeStampTokenResponse() {
    this.tokenResp = 0x00;
    this.Header = new byte[5];
    this.Data = null;
    this.DataLength = 0;
  }

  public void setHeader(final byte[] header) {
    this.Header = header;
    this.DataLength = ByteUtil.getLength(this.Header);
    this.tokenResp = ByteUtil.getResponseCode(this.Header);
    // Sizes Data to the body length minus the code byte until setData replaces it; a header length
    // of 0 makes the size negative and throws.
    this.Data = new byte[this.DataLength - 1];
  }

  public byte[] getHeader() {
    return this.Header;
  }

  public void setData(final byte[] data) throws IOException {
    this.Data = data;
  }

  public byte[] getData() {
    return this.Data;
  }

  public void setTSRequest(final byte[] tsRequest) {
    this.TSRequest = tsRequest;
  }

  public byte[] getTSRequest() {
    return this.TSRequest;
  }

  public int getDataLength() {
    return this.DataLength;
  }

  public int getTokenResp() {
    return this.tokenResp;
  }

  /**
   * True only when the header code equals 0x01.
   */
  public boolean isValidResponse() {
    if (this.tokenResp == TokenResp) {
      return true;
    } else {
      return false;
    }
  }
}
