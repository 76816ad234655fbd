/*
 * Tests the client side of the socket timestamp protocol against a TSAServer on the loopback
 * address. connect sends the operator's signing and KM certificates and returns the server's
 * random challenge. BindRequest signs that challenge and gets a session key, and
 * TimeStampTokenRequest sends a DER TimeStampReq under that key. The three steps must run in that
 * order on one socket, because the server rejects a bind that has no connection step before it and
 * ends the connection on a token request without a granted bind.
 */
package com.garrara.pdfutils.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.VerifySign;
import com.garrara.pdfutils.utils.NonceUtil;
import com.garrara.tsa.server.TSAServer;

import java.math.BigInteger;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.spongycastle.tsp.TimeStampRequest;
import org.spongycastle.tsp.TimeStampRequestGenerator;
import org.spongycastle.tsp.TimeStampResponse;

public class TimeStampProtocolTest {

	/**
	 * The OID of sha256WithRSAEncryption; the server uses it to pick the algorithm for checking
	 * the bind signature.
	 */
	private static final String SHA256_WITH_RSA = "1.2.840.113549.1.1.11";

	private static SignCertUtil signCert;
	/**
	 * The server encrypts the session key to this certificate's public key, so only its private
	 * key can recover that key.
	 */
	private static SignCertUtil kmCert;
	private static TSAServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		signCert = TestSupport.cert("CN=Operator", false);
		kmCert = TestSupport.cert("CN=Operator KM", false);
		SignCertUtil tsa = TestSupport.cert("CN=Test TSA, E=tsa@example.com", true);
		// Port 0 lets the system pick a free port, which tests read back with getPort.
		server = new TSAServer(0, tsa.getX509Certificate(), tsa.getPrivateKey());
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	private static byte[] connect(Socket socket) throws Exception {
		ConnectionRequest connection = new ConnectionRequest(socket.getOutputStream(), socket.getInputStream());
		connection.setSignCert(signCert.getX509Certificate().getEncoded());
		connection.setKmCert(kmCert.getX509Certificate().getEncoded());
		return connection.getConnectionResponse().getRandChallenge();
	}

	private static TimeStampRequest request(byte[] imprint) {
		TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
		// Asks the TSA to include its certificate in the token, so the response can be verified on
		// its own.
		generator.setCertReq(true);
		// The OID of SHA-256 matches how the imprint was digested, and the nonce ties the response
		// to this request.
		return generator.generate("2.16.840.1.101.3.4.2.1", imprint, NonceUtil.getNonce());
	}

	/** J10, J9: connection, bind and token in turn; the response checks against its request. */
	@Test
	public void connectBindAndGetToken() throws Exception {
		byte[] imprint = MessageDigest.getInstance("SHA-256").digest("document".getBytes());
		TimeStampRequest request = request(imprint);
		byte[] response;
		// All three steps share this socket, because the server keeps the challenge and session
		// key per connection.
		try (Socket socket = new Socket("localhost", server.getPort())) {
			byte[] challenge = connect(socket);
			BindResponse bind = new BindRequest(socket.getOutputStream(), socket.getInputStream(), signCert, kmCert,
					SHA256_WITH_RSA, challenge).getBindResponse();
			assertEquals("Granted(0)", bind.getStatusText());
			// The server sends a SHA-1 digest of the session key beside the encrypted key; this
			// checks that the key decrypted by the client matches that digest.
			assertTrue(bind.isValidKeyHash());

			// Despite its name, getTSRequest returns the DER TimeStampResp bytes.
			response = new TimeStampTokenRequest(socket.getOutputStream(), socket.getInputStream(),
					bind.getSymmetryKeyBytes(), request.getEncoded()).getTimeStampTokenResponse().getTSRequest();
		}
		TimeStampResponse tsResponse = new TimeStampResponse(response);
		assertArrayEquals(imprint, tsResponse.getTimeStampToken().getTimeStampInfo().getMessageImprintDigest());

		Base64.Encoder b64 = Base64.getEncoder();
		assertTrue(VerifySign.verifyTimeStamp(b64.encodeToString(request.getEncoded()), b64.encodeToString(response)));
		try {
			// A request with another imprint and a fresh nonce must make verifyTimeStamp throw,
			// not just return false.
			VerifySign.verifyTimeStamp(b64.encodeToString(request(new byte[32]).getEncoded()), b64.encodeToString(response));
			fail("a response to another request must not check");
		} catch (Exception expected) {
		}
	}

	/** A bind signed with a key that is not the signing certificate's is refused. */
	@Test
	public void bindWithAnotherKeyIsRefused() throws Exception {
		// Pairs the signing certificate with the KM private key, so the server's check of the
		// challenge signature fails with status 1.
		SignCertUtil impostor = new SignCertUtil(signCert.getX509Certificate(), kmCert.getPrivateKey());
		try (Socket socket = new Socket("localhost", server.getPort())) {
			byte[] challenge = connect(socket);
			new BindRequest(socket.getOutputStream(), socket.getInputStream(), impostor, kmCert, SHA256_WITH_RSA, challenge)
					.getBindResponse();
			fail("the bind must be refused");
		} catch (Exception e) {
			assertEquals("Bad Signature(1)", e.getMessage());
		}
	}

	/** J19: 8-byte nonces that differ from call to call. */
	@Test
	public void nonceHasEightBytes() {
		BigInteger first = NonceUtil.getNonce();
		// toByteArray gives the shortest two's-complement form, so exactly 8 bytes means the value
		// fits in 64 signed bits but not in 56.
		assertEquals(8, first.toByteArray().length);
		// Two consecutive nonces must differ.
		assertNotEquals(first, NonceUtil.getNonce());
	}
}
