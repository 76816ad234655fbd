/*
 * Signs through TimestampOCSPServlet with a caller-supplied TSAClient that asks TSAServer for a
 * token in-process. It then checks that VerifySign reports the timestamp and that the watermarked
 * output needs the user password. LocalTSAClient answers the token size, digest and token
 * requests; its other getters return null and its setters do nothing.
 */
package com.garrara.pdfutils.Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.security.TSAClient;
import com.garrara.pdfutils.Sign.security.TSAInfoSpongyCastle;
import com.garrara.pdfutils.Sign.servlet.TimestampOCSPServlet;
import com.garrara.tsa.server.TSAServer;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import org.junit.Test;
import org.spongycastle.tsp.TimeStampRequestGenerator;
import org.spongycastle.tsp.TimeStampResponse;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.tsp.TimeStampTokenInfo;

public class TimestampOCSPTest {

	/** A caller's TSAClient: Spongy Castle's generator behind the stand-in TSA's response maker. */
	static class LocalTSAClient implements TSAClient {
		/**
		 * The TSA's certificate and key, used to sign each response.
		 */
		private final SignCertUtil tsa;

		LocalTSAClient(SignCertUtil tsa) {
			this.tsa = tsa;
		}

		public int getTokenSizeEstimate() {
			return 4096;
		}

		public String getDigestAlgorithm() {
			return "SHA-256";
		}

		public MessageDigest getMessageDigest() throws GeneralSecurityException {
			return MessageDigest.getInstance("SHA-256");
		}

		public byte[] getTimeStampToken(byte[] imprint) throws Exception {
			TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
			// Asks for the TSA certificate to be included in the token, which lets VerifySign read
			// the TSA's name and certificate.
			generator.setCertReq(true);
			byte[] request = generator.generate("2.16.840.1.101.3.4.2.1", imprint).getEncoded();
			// TSAServer.respond returns an encoded response signed with the TSA key; only the
			// encoding of its token is passed back.
			return new TimeStampResponse(TSAServer.respond(request, tsa.getX509Certificate(), tsa.getPrivateKey()))
					.getTimeStampToken().getEncoded();
		}

		/**
		 * Both overloads ignore the signer argument and return a token for the imprint alone.
		 */
		public byte[] getTimeStampToken(SignCertUtil signCertUtil, byte[] imprint) throws Exception {
			return getTimeStampToken(imprint);
		}

		public byte[] getTimeStampToken(ICertInfo sct, byte[] imprint) throws Exception {
			return getTimeStampToken(imprint);
		}

		public TimeStampTokenInfo getTimeStampInfo() {
			return null;
		}

		public byte[] getTimeStampResponse() {
			return null;
		}

		public String getTimeStampResponseBase64() {
			return null;
		}

		public byte[] getTimeStampRequest() {
			return null;
		}

		public String getTimeStampRequestBase64() {
			return null;
		}

		public byte[] getTimeStampTokenByte() {
			return null;
		}

		public void setTimeStampTokenByte(byte[] timeStampTokenByte) {
		}

		public TimeStampToken getTimeStampToken() {
			return null;
		}

		public void setTSAInfo(TSAInfoSpongyCastle tsaInfo) {
		}
	}

	/**
	 * J2: the caller's TSAClient puts a timestamp token into the signature, and SignerInfo reports it.
	 * The watermarked document is the one encrypted with the user password.
	 */
	@Test
	public void timestampSign() throws Exception {
		CertInfo certInfo = new CertInfo();
		certInfo.setPdfSignCertUtil(TestSupport.cert("CN=Hong Gildong", false));
		// The TSA certificate is generated with the flag true, unlike the signer's, and its
		// subject carries an e-mail attribute.
		certInfo.setTsaClient(new LocalTSAClient(TestSupport.cert("CN=Test TSA, E=tsa@example.com", true)));
		certInfo.setWatermark("src/main/resources/com/garrara/rx/security/hwsign.png");
		certInfo.setUserPassword("user");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new TimestampOCSPServlet().Sign(TestSupport.pdf(1), out, certInfo, false);

		SignerInfo info = (SignerInfo) VerifySign.Verify(out.toByteArray(), true).get(0);
		assertTrue(info.getPk().verify());
		assertTrue(info.isTSA());
		// The token's message imprint must match the signature it stamps.
		assertTrue(info.getVerifyTimestampImprint());
		assertNotNull(info.getTimeStampTime());
		// The organ name is built from the TSA subject's common name and e-mail address.
		assertEquals("Test TSA <tsa@example.com>", info.getTimeStampOrgan());
		assertTrue(info.getTsaCertificate().getSubjectX500Principal().getName().contains("CN=Test TSA"));
		assertTrue(info.toString().contains("TSA 검증: true"));
		try {
			new PdfReader(out.toByteArray());
			fail("the user password must be needed");
		} catch (BadPasswordException expected) {
		}
		// Opened with the user password, the catalog carries the watermark's optional-content
		// properties.
		assertNotNull(new PdfReader(out.toByteArray(), "user".getBytes()).getCatalog().get(PdfName.OCPROPERTIES));
	}
}
