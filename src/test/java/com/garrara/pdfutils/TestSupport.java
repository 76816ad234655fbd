package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.SignCertUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.ExtendedKeyUsage;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.KeyPurposeId;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.cert.X509v3CertificateBuilder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * 테스트용 인증서와 PDF
 */
public class TestSupport {

	/**
	 * 자체서명 RSA 인증서. tsa 이면 timeStamping 확장키용도(critical)를 넣는다.
	 */
	public static SignCertUtil cert(String dn, boolean tsa) throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		KeyPair kp = kpg.generateKeyPair();
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
				new Date(now - 60000L), new Date(now + 86400000L), new X500Name(dn), kp.getPublic());
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (tsa)
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		return new SignCertUtil(new JcaX509CertificateConverter().getCertificate(
				builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate()))), kp.getPrivate());
	}

	/**
	 * pages 쪽짜리 PDF
	 */
	public static ByteArrayOutputStream pdf(int pages) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, out);
		document.addTitle("Test Title");
		document.addAuthor("Test Author");
		document.open();
		for (int i = 1; i <= pages; i++) {
			if (i > 1)
				document.newPage();
			document.add(new Paragraph("Page " + i));
		}
		document.close();
		return out;
	}
}
