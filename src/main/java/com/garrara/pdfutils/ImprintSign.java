/*
 * Wraps the given imprint bytes in a CMS SignedData structure signed with the private key and
 * X.509 certificate from SignCertUtil, through the provider registered as "SC". sign builds a
 * generator with one SHA-256 signer and a certificate store holding only that certificate,
 * generates signed data with the content embedded, and keeps both the CMSSignedData object and its
 * encoded bytes. getSignedData and getgetEncoded return null until sign has run, and each later
 * call to sign replaces both values.
 */
package com.garrara.pdfutils;

import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessable;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import com.garrara.pdfutils.Sign.SignCertUtil;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

public class ImprintSign{
	/**
	 * Object identifier for SHA-256, passed to addSigner as the digest algorithm.
	 */
	private final String id_sha256 = "2.16.840.1.101.3.4.2.1";

	private CMSSignedData signedData;
	private SignCertUtil signCertUtil;
	/**
	 * Holds the same bytes that getgetEncoded returns.
	 */
	public byte[] EncodedData;

	public ImprintSign(SignCertUtil signCertUtil){
		this.signCertUtil = signCertUtil;
	}

	public void sign(byte[] imprint) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidAlgorithmParameterException, NoSuchProviderException, CertStoreException, CMSException, IOException{
		// The "SC" name used by CertStore.getInstance and generate needs this provider, and adding
		// an already installed provider returns -1 and changes nothing, so repeated calls to sign
		// are harmless.
		Security.addProvider(new BouncyCastleProvider());

		PrivateKey myPrivateKey = signCertUtil.getPrivateKey();
		Certificate[] chain = new Certificate[1];
		chain[0] = signCertUtil.getX509Certificate();

		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSigner(myPrivateKey, (X509Certificate)chain[0], id_sha256);
		@SuppressWarnings("rawtypes")
		ArrayList list = new ArrayList();

		list.addAll(Arrays.asList(chain));

		CertStore chainStore = CertStore.getInstance("Collection", new CollectionCertStoreParameters(list), "SC");

		// Embeds the signer certificate in the output so a verifier can find it without a separate
		// copy.
		generator.addCertificatesAndCRLs(chainStore);
		// fails early when SHA-256 is not available
		MessageDigest.getInstance("sha-256");

		@SuppressWarnings("deprecation")
		CMSProcessable content = new CMSProcessableByteArray(imprint);

		// Passing true encapsulates the imprint in the output, so the signature carries its own
		// content.
		signedData = generator.generate(content, true, "SC");

		EncodedData = signedData.getEncoded();
	}

	public CMSSignedData getSignedData(){
		return this.signedData;
	}

	public byte[] getgetEncoded(){
		return EncodedData;
	}

}
