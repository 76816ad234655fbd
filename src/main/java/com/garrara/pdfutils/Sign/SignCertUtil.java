/*
 * Pairs a signer's X.509 certificate with its private key exactly as given to the constructor,
 * without checking that they match or are non-null. getSubjectDN formats the subject taken from
 * the certificate.
 */
package com.garrara.pdfutils.Sign;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * 서명자의 인증서와 개인키
 */
public class SignCertUtil {

	private X509Certificate certificate;
	private PrivateKey privateKey;

	public SignCertUtil(X509Certificate certificate, PrivateKey privateKey) {
		this.certificate = certificate;
		this.privateKey = privateKey;
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * 인증서 주체 DN (예: "CN=홍길동, O=Example")
	 */
	public String getSubjectDN() {
		return certificate.getSubjectX500Principal().toString();
	}
}
