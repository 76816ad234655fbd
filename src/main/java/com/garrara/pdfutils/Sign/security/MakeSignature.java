/*
 * Builds a detached CMS signature over an already computed document hash and returns it
 * zero-padded to a reserved size, or passes a prepared signature appearance straight to iText's
 * own detached signer. The first form takes the key, digest algorithm, certificate and optional
 * timestamp client from the ICertInfo, so the caller only supplies the hash and the reserved
 * length.
 */
package com.garrara.pdfutils.Sign.security;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CrlClient;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.MakeSignature.CryptoStandard;
import com.itextpdf.text.pdf.security.OcspClient;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.itextpdf.text.pdf.security.PrivateKeySignature;

import java.security.cert.Certificate;
import java.util.Collection;

/**
 * 문서 해시에 대한 detached CMS 서명 생성
 */
public class MakeSignature {

	/**
	 * 해시에 대한 서명을 iText 의 지연서명과 같은 방식으로 만든다.
	 * ExternalSignature 가 없으면 개인키와 해시 알고리즘으로 서명하고, TSAClient 가 있으면 타임스탬프 토큰을 넣는다.
	 *
	 * @return contentEstimated 길이에 맞춰 0으로 채운 서명값 (/Contents 에 기록)
	 */
	public byte[] signDetached(byte[] hash, ICertInfo certInfo, int contentEstimated) throws Exception {
		ExternalSignature es = certInfo.getExternalSignature();
		if (es == null)
			es = new PrivateKeySignature(certInfo.getPrivatekey(), certInfo.getDigestAlgorithm(), null);
		// The chain holds just the signer's certificate, so no intermediate certificates are
		// written into the CMS.
		Certificate[] chain = new Certificate[] { certInfo.getCertificate() };

		PdfPKCS7 sgn = new PdfPKCS7(null, chain, es.getHashAlgorithm(), null, new BouncyCastleDigest(), false);
		// The signed attributes are built from the document hash, and the external signature signs
		// their bytes, not the hash itself.
		byte[] sh = sgn.getAuthenticatedAttributeBytes(hash, null, null, CryptoStandard.CMS);
		sgn.setExternalDigest(es.sign(sh), null, es.getEncryptionAlgorithm());
		byte[] encodedSig = sgn.getEncodedPKCS7(hash, certInfo.getTsaClient(), null, null, CryptoStandard.CMS);

		// Example: a 9000-byte encoding against 8192 reserved bytes throws, while a 6000-byte
		// encoding is returned as those 6000 bytes followed by 2192 zeros.
		if (encodedSig.length > contentEstimated)
			throw new Exception("서명값(" + encodedSig.length + " bytes)이 예약된 크기(" + contentEstimated + " bytes)보다 큽니다.");
		byte[] paddedSig = new byte[contentEstimated];
		System.arraycopy(encodedSig, 0, paddedSig, 0, encodedSig.length);
		return paddedSig;
	}

	/**
	 * iText 의 MakeSignature.signDetached 에 그대로 넘긴다.
	 */
	public void signDetached(PdfSignatureAppearance sap, ExternalDigest externalDigest, ExternalSignature externalSignature,
			Certificate[] chain, Collection<CrlClient> crlList, OcspClient ocspClient,
			com.itextpdf.text.pdf.security.TSAClient tsaClient, int estimatedSize, CryptoStandard sigtype) throws Exception {
		com.itextpdf.text.pdf.security.MakeSignature.signDetached(sap, externalDigest, externalSignature, chain, crlList,
				ocspClient, tsaClient, estimatedSize, sigtype);
	}
}
