/*
 * Sends a time-stamp token request over a caller-supplied pair of streams and reads back the
 * reply. The token is encrypted with SEED in CBC mode under the caller's key. toBytes frames it as
 * a length field, a request-type byte and the ciphertext. getTimeStampTokenResponse writes that
 * frame, reads a 5-byte header, collects the body the header announces, decrypts it and returns it
 * as a TimeStampTokenResponse. The reply body is decrypted with the same key and IV fields used to
 * encrypt the request.
 */
package com.garrara.pdfutils.socket;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import com.garrara.pdfutils.Sign.ByteUtils;
import com.garrara.utils.ByteUtil;
import com.garrara.utils.Hex;
import com.garrara.utils.Sleep;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimeStampTokenRequest {

  protected final static Log log = LogFactory.getLog(TimeStampTokenRequest.class);

  private OutputStream connOutputStream = null;
  private InputStream connInputStream = null;

  /**
   * Type byte written after the length field to mark a token request; the reply must instead carry
   * the TokenResp code checked in TimeStampTokenResponse.
   */
  private final int TokenReq = 0x00;

  /**
   * Fixed 16-byte IV shared by encryption and decryption; SEED has a 16-byte block, so CBC needs
   * exactly this length.
   */
  private final byte[] IV = "0123456789012345".getBytes();

  private byte[] keyBytes = null;

  private byte[] tsToken = null;

  /**
   * Lower bound on the reply body size, in bytes; shorter bodies are rejected before decryption.
   */
  private final int MAX_LEN = 1024;

  public TimeStampTokenRequest(final OutputStream connOutputStream, final InputStream connInputStream, final byte[] keyBytes, final byte[] tsToken) {
    // Registers the provider behind the "SC" name used by both ciphers; later instances add
    // nothing new, since the JCA ignores a provider that is already installed.
    Security.addProvider(new BouncyCastleProvider());
    this.connOutputStream = connOutputStream;
    this.connInputStream = connInputStream;
    this.keyBytes = keyBytes;
    this.tsToken = tsToken;
  }

  public byte[] getEncryptedToken() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException,
      InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    final SecretKeySpec key = new SecretKeySpec(keyBytes, "SEED");
    final IvParameterSpec ivSpec = new IvParameterSpec(IV);
    // PKCS5 padding always adds 1 to 16 bytes, so a 32-byte token becomes 48 bytes of ciphertext.
    final Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "SC");
    cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
    final byte[] cipherText = cipher.doFinal(tsToken);
    return cipherText;
  }

  public byte[] getDecryptedToken(final byte[] cipherText) throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException,
      InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
    final SecretKeySpec key = new SecretKeySpec(keyBytes, "SEED");
    final IvParameterSpec ivSpec = new IvParameterSpec(IV);
    final Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "SC");
    cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
    // A wrong key or a corrupted body usually surfaces here as BadPaddingException.
    final byte[] decryptedToken = cipher.doFinal(cipherText);
    return decryptedToken;
  }

  public byte[] toBytes() throws Exception {

    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      final byte[] encryptedToken = this.getEncryptedToken();
      // The length counts the type byte as well as the ciphertext, so a 48-byte ciphertext gives
      // 49.
      final int len = encryptedToken.length + 1;
      final byte[] lenToByte = ByteUtil.intToByteArray(len);

      // Length
      bos.write(lenToByte);

      // Token Request
      bos.write(TokenReq);
      // TimeStamp Token Hash Value(Encrypted ) 데이터
      bos.write(encryptedToken);
      bos.flush();
      bos.close();
    } catch (final Exception e) {
      // Any failure, including cipher errors, is rethrown as a plain Exception with the original
      // as its cause.
      throw new Exception(e);
    }
    // A ByteArrayOutputStream stays readable after close, so the framed bytes are still returned
    // here.
    return bos.toByteArray();
  }

  public TimeStampTokenResponse getTimeStampTokenResponse() throws IOException, NoSuchAlgorithmException, NoSuchProviderException,
      NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, IOException,
      Exception {

    final long startTime = System.currentTimeMillis();

    final TimeStampTokenResponse tokenResponse = new TimeStampTokenResponse();

    final byte[] req = this.toBytes();

    this.connOutputStream.write(req);
    this.connOutputStream.flush();

    int bytesRead = 0;

    final byte[] header = new byte[5];
    // The header must arrive in a single read call; if that call returns fewer than 5 bytes the
    // request fails, even if the rest arrives later.
    bytesRead = this.connInputStream.read(header, 0, header.length);
    if (bytesRead == -1 || bytesRead != 5) {
      log.error("TimeStampToken Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
      Sleep.sleep(1000);

      // 전송받은 데이터가 5byte가 아니면 예외발생
      throw new Exception("TimeStampToken Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
    } else {

      tokenResponse.setHeader(header);

      // The body length leaves out the code byte, mirroring toBytes, where the length also counts
      // the type byte.
      final int len = tokenResponse.getDataLength() - 1;
      // The log line shows the whole header, its first four bytes, its fifth byte and the computed
      // body length.
      String ss = "[" + ByteUtils.toHexString(header) + "], [";
      ss = ss + ByteUtils.toHexString(header, 0, 4) + "], [";
      ss = ss + ByteUtils.toHexString(header, 4, 1) + "], [";
      ss = ss + len + "]";
      log.debug(ss);

      byte[] data = new byte[len];

      bytesRead = 0;
      int cnt = 0;
      final ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // Socket reads can return partial chunks, so each chunk is appended to baos until the
      // running count reaches len or the stream ends.
      while ((bytesRead = this.connInputStream.read(data, 0, data.length)) >= 0) {
        cnt = cnt + bytesRead;
        baos.write(data, 0, bytesRead);
        log.debug("TimeStampToken Response ==> 전송 받을 데이터 길이: " + len + ", 현재 전송 받은 데이터 길이: " + bytesRead + ", 누적된 데이터 길이: " + cnt);
        log.debug("TimeStampToken Response ==> 현재 전송 받은 데이터: " + new String(Hex.encode(data)).toUpperCase());
        data = new byte[len];
        if (cnt == len) {
          break;
        } else if (cnt < len) {
          data = new byte[len];
        }
      }

      bytesRead = cnt;
      data = baos.toByteArray();
      // If the stream ends early, cnt stays below len and the reply is rejected here.
      if (bytesRead == -1 || bytesRead != len) {
        log.error("TimeStampToken Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
        throw new Exception("TimeStampToken Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
      } else {

        // With MAX_LEN at 1024, a 900-byte body is logged together with the request and rejected
        // as bad data.
        if (data.length < MAX_LEN) {

          log.error("데이터 이상: " + new String(Hex.encode(data)));
          log.error("TimeStampToken Response: " + new String(Hex.encode(req)));
          log.error(ss);
          throw new Exception("데이터 이상: " + new String(Hex.encode(data)));
        }

        tokenResponse.setData(data);

        // The encrypted body stays in Data, and its plaintext is stored separately as the TS
        // request.
        tokenResponse.setTSRequest(this.getDecryptedToken(data));

        // The header's response code is checked only after decryption, so a reply with a bad code
        // must still decrypt before this error is raised.
        if (!tokenResponse.isValidResponse()) {
          log.error("TimeStamp Token Response Code is invalid!!!");
          log.error("Request: " + new String(Hex.encode(req)));
          log.error(ss);
          if (data != null) {
            log.error("Data: " + new String(Hex.encode(data)));
          } else {
            log.error("Data: NULL");
          }
          throw new Exception("TimeStamp Token Response Code is invalid!!!");

        } else {

          log.debug("TimeStampTokenRequest 실행 시간: " + (System.currentTimeMillis() - startTime) + " ms");
          return tokenResponse;
        }
      }
    }
  }

}
