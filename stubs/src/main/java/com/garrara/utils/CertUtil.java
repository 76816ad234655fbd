// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Readable fields of one X.509 certificate, as SignerInfo shows them.
 */
public class CertUtil {

	/**
	 * The key usage bits in the order of RFC 5280.
	 */
	private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
			"dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

	private X509Certificate certificate;
	private String delim = "";

	public void setX509Certificate(X509Certificate certificate) {
		this.certificate = certificate;
	}

	/**
	 * The DER encoding as Base64 text in lines of 76 characters.
	 */
	public String getEncodedX509Certificate() throws CertificateEncodingException {
		return Base64.getMimeEncoder().encodeToString(certificate.getEncoded());
	}

	public String getSubjectDN() {
		return certificate.getSubjectX500Principal().toString();
	}

	public String getIssuerDN() {
		return certificate.getIssuerX500Principal().toString();
	}

	public String getNotBefore() {
		return DateTime.getDate(certificate.getNotBefore());
	}

	public String getNotAfter() {
		return DateTime.getDate(certificate.getNotAfter());
	}

	public String getSigAlgName() {
		return certificate.getSigAlgName();
	}

	/**
	 * The names of the key usages set, joined by delim; empty when the certificate has none.
	 */
	public String getKeyUsage(String delim) {
		boolean[] usage = certificate.getKeyUsage();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; usage != null && i < usage.length && i < KEY_USAGES.length; i++) {
			if (usage[i]) {
				if (sb.length() > 0)
					sb.append(delim);
				sb.append(KEY_USAGES[i]);
			}
		}
		return sb.toString();
	}

	/**
	 * The delimiter to join key usages with; empty leaves the choice to the caller.
	 */
	public String getDelim() {
		return delim;
	}

	/**
	 * Whether the certificate is within its validity period now.
	 */
	public boolean getValidity() {
		try {
			certificate.checkValidity();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
