// Stand-in for the maker's timestamp (TSA) server, which can't be had: it answers the socket
// protocol that com.garrara.pdfutils.socket speaks, on localhost (see README, "Stand-ins").
package com.garrara.tsa.server;

import com.garrara.pdfutils.Sign.SignCertUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.tsp.TSPAlgorithms;
import org.spongycastle.tsp.TimeStampRequest;
import org.spongycastle.tsp.TimeStampResponseGenerator;
import org.spongycastle.tsp.TimeStampTokenGenerator;

/**
 * Every message both ways: a 4-byte big-endian length of what follows, a 1-byte code, the data.
 * On one connection: 208 connection -> 209 challenge, 210 bind -> 211 status and session key,
 * 0x00 encrypted TimeStampReq -> 0x01 encrypted TimeStampResp.
 */
public class TSAServer {

	/** The IV that TimeStampTokenRequest uses. */
	private static final byte[] IV = "0123456789012345".getBytes();
	/** The TSA policy named in the tokens. */
	private static final String POLICY = "1.2.3.4.1";

	private static final SecureRandom random = new SecureRandom();

	private final ServerSocket serverSocket;
	private final X509Certificate tsaCert;
	private final PrivateKey tsaKey;

	public TSAServer(int port, X509Certificate tsaCert, PrivateKey tsaKey) throws IOException {
		Security.addProvider(new BouncyCastleProvider());
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.tsaCert = tsaCert;
		this.tsaKey = tsaKey;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/**
	 * Accepts connections on a daemon thread until close.
	 */
	public void start() {
		Thread t = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					Socket socket = serverSocket.accept();
					new Thread(() -> serve(socket)).start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		X509Certificate signCert = null;
		X509Certificate kmCert = null;
		byte[] challenge = null;
		byte[] sessionKey = null;
		try (Socket s = socket) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				int len;
				try {
					len = in.readInt();
				} catch (EOFException e) {
					return;
				}
				int code = in.readUnsignedByte();
				byte[] data = new byte[len - 1];
				in.readFully(data);

				if (code == 208) {
					ASN1Sequence seq = ASN1Sequence.getInstance(data);
					signCert = toCertificate(seq.getObjectAt(0).toASN1Primitive().getEncoded());
					kmCert = toCertificate(seq.getObjectAt(1).toASN1Primitive().getEncoded());
					challenge = new byte[16];
					random.nextBytes(challenge);
					write(out, 209, new DEROctetString(challenge).getEncoded());
				} else if (code == 210) {
					ASN1Sequence seq = ASN1Sequence.getInstance(data);
					String algorithm = ASN1Sequence.getInstance(seq.getObjectAt(0)).getObjectAt(0).toString();
					byte[] signature = DERBitString.getInstance(seq.getObjectAt(1)).getBytes();
					int status = bindStatus(signCert, algorithm, challenge, signature);

					sessionKey = new byte[16];
					random.nextBytes(sessionKey);
					Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					rsa.init(Cipher.ENCRYPT_MODE, kmCert.getPublicKey());
					ASN1EncodableVector key = new ASN1EncodableVector();
					key.add(new DERBitString(rsa.doFinal(sessionKey)));
					key.add(new DEROctetString(MessageDigest.getInstance("SHA-1").digest(sessionKey)));
					ASN1EncodableVector resp = new ASN1EncodableVector();
					resp.add(new ASN1Integer(status));
					resp.add(new DERSequence(key));
					write(out, 211, new DERSequence(resp).getEncoded());
					if (status != 0)
						sessionKey = null;
				} else if (code == 0x00 && sessionKey != null) {
					byte[] request = seed(Cipher.DECRYPT_MODE, sessionKey, data);
					write(out, 0x01, seed(Cipher.ENCRYPT_MODE, sessionKey, respond(request, tsaCert, tsaKey)));
				} else {
					return;
				}
			}
		} catch (Exception e) {
			// the connection ends
		}
	}

	/**
	 * 0 granted, 1 bad signature, 2 bad certificate, 3 illegal operator (no connection first).
	 */
	private static int bindStatus(X509Certificate signCert, String algorithm, byte[] challenge, byte[] signature) {
		if (signCert == null || challenge == null)
			return 3;
		try {
			signCert.checkValidity();
		} catch (Exception e) {
			return 2;
		}
		try {
			Signature verifier = Signature.getInstance(algorithm);
			verifier.initVerify(signCert);
			verifier.update(challenge);
			return verifier.verify(signature) ? 0 : 1;
		} catch (Exception e) {
			return 1;
		}
	}

	/**
	 * A DER TimeStampResp for the DER TimeStampReq, signed with the TSA's key; the certificate is
	 * included when the request asks for it.
	 */
	public static byte[] respond(byte[] request, X509Certificate tsaCert, PrivateKey tsaKey) throws Exception {
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", tsaKey, tsaCert),
				new ASN1ObjectIdentifier(POLICY));
		tokenGenerator.addCertificates(new JcaCertStore(Collections.singletonList(tsaCert)));
		TimeStampResponseGenerator generator = new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED);
		return generator.generate(new TimeStampRequest(request), new BigInteger(64, random), new Date()).getEncoded();
	}

	private static byte[] seed(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("SEED/CBC/PKCS5Padding", "SC");
		cipher.init(mode, new SecretKeySpec(key, "SEED"), new IvParameterSpec(IV));
		return cipher.doFinal(data);
	}

	private static X509Certificate toCertificate(byte[] der) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
	}

	private static void write(OutputStream out, int code, byte[] data) throws IOException {
		ByteBuffer message = ByteBuffer.allocate(5 + data.length);
		message.putInt(data.length + 1).put((byte) code).put(data);
		out.write(message.array());
		out.flush();
	}

	/**
	 * The first key and certificate of a PKCS#12 file.
	 */
	public static SignCertUtil loadPkcs12(String file, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(file)) {
			ks.load(in, password.toCharArray());
		}
		String alias = ks.aliases().nextElement();
		return new SignCertUtil((X509Certificate) ks.getCertificate(alias), (PrivateKey) ks.getKey(alias, password.toCharArray()));
	}

	/**
	 * Args: port, PKCS#12 file of the TSA (extended key usage timeStamping, critical), its password.
	 */
	public static void main(String[] args) throws Exception {
		SignCertUtil tsa = loadPkcs12(args[1], args[2]);
		TSAServer server = new TSAServer(Integer.parseInt(args[0]), tsa.getX509Certificate(), tsa.getPrivateKey());
		System.out.println("TSA stand-in listening on localhost:" + server.getPort());
		server.start();
		Thread.currentThread().join();
	}
}
