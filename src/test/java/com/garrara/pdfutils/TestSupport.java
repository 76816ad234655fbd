/*
 * Builds test fixtures in memory or as temporary files. It makes a self-signed RSA certificate
 * wrapped with its private key in a SignCertUtil, a PDF whose pages each read "Page n", and a
 * single-colour image file. hasColor searches an image for a pixel near a given colour, with a
 * tolerance for anti-aliased and compressed pixels. Temporary files are created here and never
 * deleted.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.SignCertUtil;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import javax.imageio.ImageIO;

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
		// The current time serves as both the serial number and the base of validity. Validity
		// starts a minute before now, so a check run at once passes despite small clock
		// differences, and ends one day later.
		long now = System.currentTimeMillis();
		// Issuer and subject are the same DN, and the certificate is signed below with its own
		// private key.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(dn), BigInteger.valueOf(now),
				new Date(now - 60000L), new Date(now + 86400000L), new X500Name(dn), kp.getPublic());
		// Critical key usage limited to digitalSignature and nonRepudiation.
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		if (tsa)
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		// Signs with SHA256withRSA and hands the certificate and private key together to
		// SignCertUtil.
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
		document.addSubject("Test Subject");
		document.addKeywords("test, pdf");
		document.addCreator("Test Creator");
		document.open();
		for (int i = 1; i <= pages; i++) {
			// A new page is started only from the second page on, so pages = 2 gives exactly two
			// pages, each with one paragraph.
			if (i > 1)
				document.newPage();
			document.add(new Paragraph("Page " + i));
		}
		document.close();
		// Returns the stream itself, and callers take its bytes with toByteArray or writeTo.
		return out;
	}

	/**
	 * pages 쪽짜리 PDF 임시 파일
	 */
	public static File pdfFile(int pages) throws Exception {
		File file = File.createTempFile("test", ".pdf");
		// try-with-resources closes the file before its File is returned.
		try (FileOutputStream out = new FileOutputStream(file)) {
			pdf(pages).writeTo(out);
		}
		return file;
	}

	/**
	 * 한 가지 색의 이미지 파일 (png 또는 jpg)
	 */
	public static File image(int width, int height, int type, Color color, String format) throws Exception {
		BufferedImage image = new BufferedImage(width, height, type);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		// The suffix comes from the format, so ImageIO and readers both see a matching extension.
		File file = File.createTempFile("test", "." + format);
		ImageIO.write(image, format, file);
		return file;
	}

	/**
	 * 이미지에 color 에 가까운 (채널마다 40 이내) 픽셀이 있는지
	 */
	public static boolean hasColor(BufferedImage image, Color color) {
		// Scans rows top to bottom and stops at the first pixel whose red, green and blue each lie
		// within 39 of the target. For red (255,0,0), a pixel (230,20,30) matches and white
		// (255,255,255) does not.
		for (int y = 0; y < image.getHeight(); y++)
			for (int x = 0; x < image.getWidth(); x++) {
				// new Color(int) drops the alpha byte of the packed ARGB value, so transparency is
				// not compared.
				Color c = new Color(image.getRGB(x, y));
				if (Math.abs(c.getRed() - color.getRed()) < 40 && Math.abs(c.getGreen() - color.getGreen()) < 40
						&& Math.abs(c.getBlue() - color.getBlue()) < 40)
					return true;
			}
		return false;
	}
}
