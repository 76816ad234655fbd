/*
 * Implements IRemoteSignature in two ways. The ICertInfo overload signs locally through
 * MakeSignature.signDetached and reports the outcome in the transfer object's result rather than
 * by throwing. The other overload serializes the IDataTransfer, puts a length prefix in front,
 * writes it to the server URL and reads an IDataTransfer back. When that reply carries time-stamp
 * response bytes, the parsed token is kept for getTimeStampToken and its info goes to any
 * TSAInfoSpongyCastle already set. Timeout, credentials and tsaInfo are read when sign runs, so
 * set them beforehand.
 */
package com.garrara.pdfutils.Sign.security;

import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.pdfutils.socket.TCPClient;
import com.garrara.tsa.server.sign.IDataTransfer;
import com.garrara.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

public class HttpSignature implements IRemoteSignature {
	private String server = "";
	/**
	 * Seconds; the remote sign multiplies this by 1000, so the default of 5 gives a 5000 ms limit
	 * on the connect phase only.
	 */
	private int timeOut = 5;
	/**
	 * A null or empty name means no Authorization header is sent.
	 */
	private String userName = "";
	private String userPwd = "";

	private TSAInfoSpongyCastle tsaInfo;

	/**
	 * Written only by the remote sign, and only when the reply holds response bytes; otherwise the
	 * token from an earlier call stays.
	 */
	TimeStampToken tsaToken;

	public HttpSignature(String _server) {
		server = _server;
	}

	public void setTimeOut(int _timeOut) {
		this.timeOut = _timeOut;
	}

	public void setUserName(String _userName) {
		this.userName = _userName;
	}

	public void setUserPwd(String _userPwd) {
		this.userPwd = _userPwd;
	}

	public void setTSAInfo(TSAInfoSpongyCastle tsaInfo) {
		this.tsaInfo = tsaInfo;
	}

	public TimeStampToken getTimeStampToken() {
		return this.tsaToken;
	}

	/**
	 * Mutates and returns the same data object. On success its bytes become the signDetached
	 * output and its result becomes OK. Any Exception's message, which may be null, goes into
	 * result instead, so callers must check result rather than catch.
	 */
	public IDataTransfer sign(ICertInfo certInfo, IDataTransfer data, int contentsEstimated) throws GeneralSecurityException {
		try {
			MakeSignature ms = new MakeSignature();
			byte[] signedBytes = ms.signDetached(data.getData(), certInfo, contentsEstimated);
			data.setData(signedBytes);
			data.setResult("OK");

		} catch (Exception ex) {
			data.setResult(ex.getMessage());
		}
		return data;
	}

	public IDataTransfer sign(IDataTransfer data, int contentsEstimated) throws GeneralSecurityException {
		try {
			if (server.startsWith("https://")) {
				TrustManager easyTrustManager = new X509TrustManager() {

					public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					}

					public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return null;
					}

				};

				SSLContext sslcontext = SSLContext.getInstance("TLS");
				sslcontext.init(null, new TrustManager[] { easyTrustManager }, null);
				SSLSocketFactory sf = new SSLSocketFactory(sslcontext, SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
				final int port = 443;
				@SuppressWarnings("unused")
				Scheme httpsScheme = new Scheme("https", port, sf);

				HostnameVerifier hv = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

				HttpsURLConnection.setDefaultHostnameVerifier(hv);

			}
			URL url = new URL(server);
			URLConnection con = url.openConnection();
			con.setConnectTimeout(timeOut * 1000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/timestamp-query");
			con.setRequestProperty("Content-Transfer-Encoding", "binary");

			// For example, user a with password b sends Basic followed by the Base64 of a:b, with
			// the bytes taken in the platform's default charset.
			if (userName != null && !userName.equals("")) {
				String userPassword = userName + ":" + userPwd;
				con.setRequestProperty("Authorization", "Basic " + com.itextpdf.text.pdf.codec.Base64.encodeBytes(userPassword.getBytes()));
			}

			// The object is serialized into memory first so that its byte count is known before
			// the prefix is written.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(baos);
			objOut.writeObject(data);
			objOut.flush();
			objOut.close();

			baos.flush();
			baos.close();

			byte[] req = baos.toByteArray();

			// The serialized request is sent behind a length prefix
			int len = req.length + 1;

			byte[] lenToByte = ByteUtil.intToByteArray(len);

			// A fresh buffer holds the prefix followed by the request, so the whole body goes out
			// in one write.
			baos = new ByteArrayOutputStream();

			baos.write(lenToByte);
			baos.write(req);

			baos.flush();
			baos.close();

			// Asking for the output stream after setDoOutput(true) makes an HTTP connection send a
			// POST.
			OutputStream out = con.getOutputStream();
			out.write(baos.toByteArray());
			out.flush();
			out.close();

			// Read the server's reply object
			InputStream inp = con.getInputStream();
			// Only the server's transfer classes are read back
			ObjectInputStream objIn = new ObjectInputStream(inp);
			objIn.setObjectInputFilter(TCPClient.TRANSFER_FILTER);
			// A reply of any other type fails this cast and surfaces as a GeneralSecurityException
			// in the catch.
			IDataTransfer trans = (IDataTransfer) objIn.readObject();
			byte[] tokenByte = trans.getTimeStampResponseByte();
			// Replies without response bytes leave tsaToken and tsaInfo untouched.
			if (tokenByte != null) {

				// Malformed response bytes make this constructor throw, which also ends up in the
				// catch.
				TimeStampResponse tsaResponse = new TimeStampResponse(tokenByte);
				tsaToken = tsaResponse.getTimeStampToken();

				// A rejection carries no token, and so no info
				TimeStampTokenInfo info = tsaToken == null ? null : tsaToken.getTimeStampInfo();
				if (info != null && tsaInfo != null) {
					tsaInfo.inspectTimeStampTokenInfo(info);
				}
			}

			// Returns the reply object read from the server, not the data object passed in.
			return trans;
		} catch (Exception e) {
			// Every failure, from URL parsing through deserialization, is rethrown with only its
			// message; the original exception is not attached.
			throw new GeneralSecurityException(e.getMessage());
		}

	}
}
