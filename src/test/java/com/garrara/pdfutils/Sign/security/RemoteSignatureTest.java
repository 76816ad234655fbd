/*
 * Tests remote PDF signing, where the signing key stays in a SignServer that is started once for
 * the class and closed after it. SocketSignature (over TCP) or HttpSignature (over HTTP) is put
 * into a CertInfo by remote(). signAndVerify passes that CertInfo to SignPdf or TimestampOCSP,
 * then reads the signed bytes back with VerifySign. A verified signer DN of CN=Remote Signer shows
 * that the server signed, not the caller. remoteErrors covers the failure paths.
 */
package com.garrara.pdfutils.Sign.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.SignPdf;
import com.garrara.pdfutils.Sign.SignerInfo;
import com.garrara.pdfutils.Sign.TimestampOCSP;
import com.garrara.pdfutils.Sign.VerifySign;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.tsa.server.sign.DataTransfer;
import com.garrara.tsa.server.sign.SignServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.tsp.TimeStampTokenInfo;

public class RemoteSignatureTest {

	/**
	 * The certificate and key the server signs with; signatures made through either client must
	 * verify with a subject DN that contains its DN.
	 */
	private static SignCertUtil serverSigner;
	private static SignServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		serverSigner = TestSupport.cert("CN=Remote Signer", false);
		// Both ports are given as 0, and tests read the actual ones back through getTcpPort and
		// getHttpPort. The second certificate carries the critical timeStamping extended key usage
		// from TestSupport.cert, so timestamped signing can be served by the same server.
		server = new SignServer(0, 0, serverSigner, TestSupport.cert("CN=Remote TSA", true));
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Runs once after all tests, so every test in the class shares the one running server.
		server.close();
	}

	/** A caller without the key: the default seal, the remote signature and the data to send. */
	private static CertInfo remote(IRemoteSignature remoteSignature, int contentEstimated) {
		CertInfo certInfo = new CertInfo();
		// The same CertInfo setup serves both clients; only contentEstimated varies between tests.
		certInfo.setDefaultTimeStamp(1);
		certInfo.setRemoteSignature(remoteSignature);
		DataTransfer transfer = new DataTransfer();
		// The tests pass 0 for plain signing, 12384 where a timestamp token must also fit, and 100
		// where the signature must not fit.
		transfer.setContentEstimated(contentEstimated);
		certInfo.setTransferData(transfer);
		return certInfo;
	}

	/**
	 * Signs a one-page PDF with TimestampOCSP when timestamp is true, otherwise with SignPdf. It
	 * asserts exactly one signature whose getPk().verify() holds and returns that SignerInfo, so
	 * callers can check who signed.
	 */
	private static SignerInfo signAndVerify(boolean timestamp, CertInfo certInfo) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (timestamp)
			new TimestampOCSP().Sign(TestSupport.pdf(1), out, certInfo);
		else
			new SignPdf().Sign(TestSupport.pdf(1), out, certInfo);
		List<SignerInfo> infos = VerifySign.Verify(out.toByteArray(), true);
		assertEquals(1, infos.size());
		assertTrue(infos.get(0).getPk().verify());
		return infos.get(0);
	}

	/** J5: SignPdf and TimestampOCSP through the TCP signing server; the token info reaches the hook. */
	@Test
	public void signOverTcp() throws Exception {
		// Collects every TimeStampTokenInfo that the hook receives, across both signing calls
		// below.
		List<TimeStampTokenInfo> seen = new ArrayList<TimeStampTokenInfo>();
		SocketSignature socketSignature = new SocketSignature("localhost", server.getTcpPort(), "SHA-256");
		socketSignature.setTSAInfo(info -> seen.add(info));

		assertTrue(signAndVerify(false, remote(socketSignature, 0)).getSubjectDN().contains("CN=Remote Signer"));
		assertTrue(signAndVerify(true, remote(socketSignature, 12384)).getSubjectDN().contains("CN=Remote Signer"));
		// Two entries after one SignPdf call and one TimestampOCSP call on the same client, so the
		// hook is reached once per signing, in both paths.
		assertEquals(2, seen.size());
		// The client keeps the last token it received, so it can be read after signing.
		assertNotNull(socketSignature.getTimeStampToken());
	}

	/** J6: the same over HTTP, and the local-test form that signs with the caller's own key. */
	@Test
	public void signOverHttp() throws Exception {
		HttpSignature httpSignature = new HttpSignature("http://localhost:" + server.getHttpPort() + "/sign");
		assertTrue(signAndVerify(true, remote(httpSignature, 12384)).getSubjectDN().contains("CN=Remote Signer"));
		assertNotNull(httpSignature.getTimeStampToken());

		// Nothing listens on port 1. Signing still succeeds with CN=Local Signer, which shows that
		// with setLocalTest(true) the caller's own certificate from setPdfSignCertUtil signs and
		// the URL is not used.
		CertInfo local = remote(new HttpSignature("http://localhost:1/unused"), 0);
		local.setPdfSignCertUtil(TestSupport.cert("CN=Local Signer", false));
		local.setLocalTest(true);
		assertTrue(signAndVerify(false, local).getSubjectDN().contains("CN=Local Signer"));
	}

	/** A transfer class of the caller's own, which the stand-in server sends back as it came. */
	static class OwnTransfer extends DataTransfer {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The server's error result becomes Sign's message; a missing server or transfer data fails;
	 * https checks the host name; an answer of any class but the server's transfer classes is not
	 * read back.
	 */
	@Test
	public void remoteErrors() throws Exception {
		// A timestamped signature cannot fit in 100 reserved bytes, so Sign must throw, and its
		// message must name the reserved size 100.
		try {
			signAndVerify(true, remote(new SocketSignature("localhost", server.getTcpPort(), "SHA-256"), 100));
			fail("a signature larger than the reserved space must fail");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("100"));
		}

		// Thirty-two zero bytes serve as the data to sign; in these cases only the connection
		// outcome matters.
		DataTransfer data = new DataTransfer();
		data.setData(new byte[32]);
		try {
			// The test relies on nothing listening on localhost port 1. The connection failure
			// must come out of sign as a GeneralSecurityException.
			new SocketSignature("localhost", 1, "SHA-256").sign(data, 8192);
			fail("no server on port 1");
		} catch (GeneralSecurityException expected) {
		}
		try {
			new HttpSignature("http://localhost:1/sign").sign(data, 8192);
			fail("no server on port 1");
		} catch (GeneralSecurityException expected) {
		}

		try {
			// The https form fails the same way, as a GeneralSecurityException.
			new HttpSignature("https://localhost:1/sign").sign(data, 8192);
			fail("no server on port 1");
		} catch (GeneralSecurityException expected) {
		}
		// The host-name check is shown with the JDK default verifier, using a certificate issued
		// for a host other than localhost.
		X509Certificate other = TestSupport.cert("CN=other.example", false).getX509Certificate();
		// Every SSLSession method of this proxy returns the same one-certificate array, so
		// getPeerCertificates yields the CN=other.example certificate.
		SSLSession session = (SSLSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SSLSession.class },
				(proxy, method, args) -> new Certificate[] { other });
		assertFalse("a certificate for another host", HttpsURLConnection.getDefaultHostnameVerifier().verify("localhost", session));

		// The data and size are both filled, so the only thing wrong with this request is its
		// class.
		OwnTransfer own = new OwnTransfer();
		own.setData(new byte[32]);
		own.setContentEstimated(8192);
		// Both clients get the same check: the server returns the OwnTransfer, and each client
		// must throw GeneralSecurityException instead of reading it.
		for (IRemoteSignature signature : new IRemoteSignature[] { new SocketSignature("localhost", server.getTcpPort(), "SHA-256"),
				new HttpSignature("http://localhost:" + server.getHttpPort() + "/sign") }) {
			try {
				signature.sign(own, 8192);
				fail("the answer's class is not the server's");
			} catch (GeneralSecurityException expected) {
			}
		}

		CertInfo noTransfer = remote(new SocketSignature("localhost", server.getTcpPort(), "SHA-256"), 0);
		// Clears the transfer data that remote() had set, leaving remote signing with nothing to
		// send.
		noTransfer.setTransferData(null);
		try {
			signAndVerify(false, noTransfer);
			fail("remote signing needs transfer data");
		} catch (Exception e) {
			// The exact text of the exception message is asserted, so any change to that message
			// breaks this test.
			assertEquals("전송할 데이터(TransferData)가 설정되어 있지않습니다.", e.getMessage());
		}
	}
}
