/*
 * Signs a SHA-256 imprint of a fixed string with a generated certificate through ImprintSign, then
 * parses the encoded output as CMS SignedData with Spongy Castle.
 */
package com.garrara.pdfutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.garrara.pdfutils.Sign.SignCertUtil;

import java.security.MessageDigest;

import org.junit.Test;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class ImprintSignTest {

	/** J18: a CMS SignedData that carries the imprint, its signature verifying with the signer's certificate. */
	@Test
	public void signImprint() throws Exception {
		SignCertUtil signer = TestSupport.cert("CN=Imprint Signer", false);
		byte[] imprint = MessageDigest.getInstance("SHA-256").digest("document".getBytes());
		ImprintSign imprintSign = new ImprintSign(signer);
		imprintSign.sign(imprint);

		CMSSignedData signedData = new CMSSignedData(imprintSign.getgetEncoded());
		// The imprint must be the encapsulated content, so the signature is attached rather than
		// detached.
		assertArrayEquals(imprint, (byte[]) signedData.getSignedContent().getContent());
		SignerInformation signerInfo = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
		// Only the first signer is checked, against the same certificate that produced the
		// signature.
		assertTrue(signerInfo.verify(new JcaSimpleSignerInfoVerifierBuilder().build(signer.getX509Certificate())));
	}
}
