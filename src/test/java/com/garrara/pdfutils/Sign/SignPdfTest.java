/*
 * Exercises SignPdfServlet's signing options on generated documents and checks the output with
 * iText and VerifySign. Every test gets its CertInfo from certInfo, which uses the one certificate
 * made in makeSigner and names the field Signature1. sign signs a two-page document into bytes,
 * and open reads them with the owner password the signer sets when the caller gives none. The
 * tests cover verification text, seal placement and drawing, comments, stamp info, the watermark
 * with passwords, owner passwords, bookmark removal, and the stamp and PDF/A steps run before
 * signing.
 */
package com.garrara.pdfutils.Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.ConvertPDFA;
import com.garrara.pdfutils.StampInfo;
import com.garrara.pdfutils.StampMark;
import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.servlet.SignPdfServlet;
import com.garrara.pdfutils.Sign.servlet.TimestampOCSPServlet;
import com.garrara.utils.objLoader;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.SimpleBookmark;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SignPdfTest {

	/**
	 * Set once by makeSigner before any test runs, then read by certInfo.
	 */
	private static SignCertUtil signer;

	@BeforeClass
	public static void makeSigner() throws Exception {
		signer = TestSupport.cert("CN=Hong Gildong, O=Example", false);
	}

	private static CertInfo certInfo() {
		CertInfo certInfo = new CertInfo();
		certInfo.setPdfSignCertUtil(signer);
		certInfo.setSignatureName("Signature1");
		return certInfo;
	}

	private static byte[] sign(CertInfo certInfo) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new SignPdfServlet().Sign(TestSupport.pdf(2), out, certInfo);
		return out.toByteArray();
	}

	private static PdfReader open(byte[] pdf) throws Exception {
		return new PdfReader(pdf, "garrara".getBytes());
	}

	private static SignerInfo firstSigner(byte[] pdf) throws Exception {
		// Returns the first SignerInfo that VerifySign reports for the bytes; with a single
		// signature it is the only one.
		return (SignerInfo) VerifySign.Verify(pdf, true).get(0);
	}

	private static Rectangle sealBox(byte[] pdf) throws Exception {
		// Position of the first widget of Signature1, in page coordinates.
		return open(pdf).getAcroFields().getFieldPositions("Signature1").get(0).position;
	}

	/** J1, J7: sign from a path, then verify from a path and from bytes; the HTML form escapes the values. */
	@Test
	public void signThenVerify() throws Exception {
		File in = TestSupport.pdfFile(1);
		File out = File.createTempFile("signed", ".pdf");
		CertInfo certInfo = certInfo();
		certInfo.setReason("승인");
		certInfo.setLocation("Seoul <b>Jung-gu</b>");
		try (FileOutputStream fos = new FileOutputStream(out)) {
			new SignPdfServlet().Sign(in.getPath(), fos, certInfo);
		}

		List<SignerInfo> infos = VerifySign.Verify(out.getPath(), true);
		assertEquals(1, infos.size());
		SignerInfo info = infos.get(0);
		assertTrue(info.getPk().verify());
		assertEquals("1 / 1", info.getDocumentRevision());
		String text = info.toString();
		// Each expected string is a label and value that SignerInfo.toString must contain; the
		// signature name is shown as the signer, and no TSA was used.
		for (String expected : new String[] { "서명자: Signature1", "원인: 승인", "위치: Seoul", "CN=Hong Gildong",
				"키 사용: digitalSignature", "인증서 유효성: true", "TSA 사용: false" })
			assertTrue(expected, text.contains(expected));
		SignerSerializable serializable = info.toSerializable();
		assertTrue(serializable.toString().contains("주체: " + info.getSubjectDN()));
		// toHtmlString joins the fields with the given separator and escapes angle brackets, so
		// the markup in the location shows as entities.
		assertTrue(serializable.toHtmlString("<br>").contains("원인: 승인<br>위치: Seoul &lt;b&gt;Jung-gu&lt;/b&gt;<br>"));

		// Verifying the same file from its bytes must report the same subject as verifying it from
		// its path.
		assertEquals(info.getSubjectDN(), firstSigner(Files.readAllBytes(out.toPath())).getSubjectDN());
	}

	/** The preset positions, explicit coordinates and the invisible position -1. */
	@Test
	public void sealPositions() throws Exception {
		Rectangle page = open(TestSupport.pdf(1).toByteArray()).getPageSize(1);
		HashMap<Integer, Rectangle> boxes = new HashMap<Integer, Rectangle>();
		// Positions -1 to 3 are each signed afresh: 0 to 3 are the four page corners, and -1 is an
		// invisible field.
		for (int pos = -1; pos <= 3; pos++) {
			CertInfo certInfo = certInfo();
			certInfo.setPos(pos);
			boxes.put(pos, sealBox(sign(certInfo)));
		}
		float midX = page.getWidth() / 2, midY = page.getHeight() / 2;
		assertTrue(boxes.get(0).getLeft() < midX && boxes.get(0).getBottom() > midY);
		assertTrue(boxes.get(1).getLeft() > midX && boxes.get(1).getBottom() > midY);
		assertTrue(boxes.get(2).getLeft() < midX && boxes.get(2).getTop() < midY);
		assertTrue(boxes.get(3).getLeft() > midX && boxes.get(3).getTop() < midY);
		// An invisible signature still has a field, but its box is narrower than one point.
		assertTrue(boxes.get(-1).getWidth() < 1);

		CertInfo certInfo = certInfo();
		certInfo.setSignatureLeft(100);
		certInfo.setSignatureTop(200);
		Rectangle box = sealBox(sign(certInfo));
		// The explicit coordinates are shifted by 20 points: a left of 100 gives a box left edge
		// of 120, and a top of 200, measured down from the page top, gives a top edge of page top
		// minus 220.
		assertEquals(120, box.getLeft(), 0.01);
		assertEquals(page.getTop() - 220, box.getTop(), 0.01);
	}

	/** The seal: blank without the time, the time drawn in each style's colour, or on given seal bytes. */
	@Test
	public void sealAppearance() throws Exception {
		CertInfo plain = certInfo();
		sign(plain);
		// Without the time drawn, the seal image that CertInfo holds after signing has no black
		// pixels.
		assertFalse(TestSupport.hasColor(plain.getSeal(), Color.BLACK));

		CertInfo time = certInfo();
		time.setDisplayTimeStamp(true);
		sign(time);
		assertTrue(TestSupport.hasColor(time.getSeal(), Color.BLACK));

		// Timestamp styles 2 and 3 draw the time in blue, unlike the default style's black.
		for (int style = 2; style <= 3; style++) {
			CertInfo styled = certInfo();
			styled.setDefaultTimeStamp(style);
			styled.setDisplayTimeStamp(true);
			sign(styled);
			assertTrue(TestSupport.hasColor(styled.getSeal(), Color.BLUE));
		}

		CertInfo bytes = certInfo();
		// Seal bytes given directly replace the default seal: the 300-pixel red image keeps its
		// width after the time is drawn on it.
		bytes.setSealImageByte(Files.readAllBytes(TestSupport.image(300, 200, BufferedImage.TYPE_3BYTE_BGR, Color.RED, "png").toPath()));
		bytes.setDisplayTimeStamp(true);
		sign(bytes);
		assertEquals(300, bytes.getSeal().getWidth());
		assertTrue(TestSupport.hasColor(bytes.getSeal(), Color.RED));
	}

	/** A comment on page 1 and the hidden "cab_stamp" field that holds the StampInfo. */
	@Test
	public void commentAndStampInfo() throws Exception {
		CertInfo certInfo = certInfo();
		certInfo.setCommentTitle("안내");
		certInfo.setComments("전자서명 문서");
		certInfo.setTimeStampOrgan("Example TSA");
		PdfReader reader = open(sign(certInfo));

		String comment = null;
		// Scans every annotation on page 1 and keeps the contents of the last one whose subtype is
		// Text.
		PdfArray annots = reader.getPageN(1).getAsArray(PdfName.ANNOTS);
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annot = annots.getAsDict(i);
			if (PdfName.TEXT.equals(annot.getAsName(PdfName.SUBTYPE)))
				comment = annot.getAsString(PdfName.CONTENTS).toUnicodeString();
		}
		assertEquals("전자서명 문서", comment);

		// The hidden field's value is a Base64-encoded serialized StampInfo, restored here with
		// objLoader.
		StampInfo stampInfo = (StampInfo) objLoader.loadObjectFromBase64(reader.getAcroFields().getField("cab_stamp"));
		assertEquals("Example TSA", stampInfo.getStampOrgan());
	}

	/** A watermark with a user password: the watermarked document is the one encrypted and signed. */
	@Test
	public void watermarkAndUserPassword() throws Exception {
		CertInfo marked = certInfo();
		marked.setWatermark("src/main/resources/com/garrara/rx/security/hwsign.png");
		marked.setWatermarkTrasparancy(0.3f);
		marked.setUserPassword("user");
		byte[] signed = sign(marked);
		try {
			new PdfReader(signed);
			fail("the user password must be needed");
		} catch (BadPasswordException expected) {
		}
		// The user password opens the file; the reader is closed at once because nothing else is
		// read from it.
		new PdfReader(signed, "user".getBytes()).close();
		PdfReader reader = open(signed);
		assertTrue(reader.isOpenedWithFullPermissions());
		// Each permission that CertInfo asks for must be set in the file's permissions.
		assertEquals(marked.getPdfPermision(), reader.getPermissions() & marked.getPdfPermision());
		// The watermark sits in an optional-content layer named watermark, and each page's
		// resources gain a properties dictionary for it.
		PdfArray layers = reader.getCatalog().getAsDict(PdfName.OCPROPERTIES).getAsArray(PdfName.OCGS);
		assertEquals("watermark", layers.getAsDict(0).getAsString(PdfName.NAME).toUnicodeString());
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
			assertNotNull(reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.PROPERTIES));
		// The signature still verifies, so watermarking and encryption ran before signing.
		assertTrue(firstSigner(signed).getPk().verify());
	}

	/** The signed file carries the caller's owner password, from SignPdf and from TimestampOCSP. */
	@Test
	public void ownerPassword() throws Exception {
		// Both signing servlets are run with the same owner password.
		for (boolean timestamp : new boolean[] { false, true }) {
			CertInfo certInfo = certInfo();
			certInfo.setOwnerPassword("owner");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			if (timestamp)
				new TimestampOCSPServlet().Sign(TestSupport.pdf(1), out, certInfo, false);
			else
				new SignPdfServlet().Sign(TestSupport.pdf(1), out, certInfo);
			assertTrue(new PdfReader(out.toByteArray(), "owner".getBytes()).isOpenedWithFullPermissions());
			try {
				// Once the caller sets an owner password, the password that open uses must no
				// longer open the file.
				open(out.toByteArray());
				fail("only the caller's owner password opens it");
			} catch (BadPasswordException expected) {
			}
		}
	}

	/**
	 * Builds a one-page document with three top-level bookmarks, two of whose titles start with
	 * Draft.
	 */
	private static ByteArrayOutputStream withBookmarks() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		com.itextpdf.text.Document document = new com.itextpdf.text.Document();
		com.itextpdf.text.pdf.PdfWriter writer = com.itextpdf.text.pdf.PdfWriter.getInstance(document, out);
		document.open();
		document.add(new com.itextpdf.text.Paragraph("Page 1"));
		com.itextpdf.text.pdf.PdfOutline root = writer.getDirectContent().getRootOutline();
		for (String title : new String[] { "Draft A", "Final", "Draft B" })
			new com.itextpdf.text.pdf.PdfOutline(root, new com.itextpdf.text.pdf.PdfDestination(com.itextpdf.text.pdf.PdfDestination.FIT), title);
		document.close();
		return out;
	}

	/** Bookmark removal: all of them, or those whose title starts with the prefix. */
	@Test
	public void removeBookmarks() throws Exception {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Passing true with no prefix must remove every bookmark; getBookmark may then return null
		// or an empty list.
		new SignPdfServlet().Sign(withBookmarks(), all, certInfo(), true, null);
		List<HashMap<String, Object>> left = SimpleBookmark.getBookmark(open(all.toByteArray()));
		assertTrue(left == null || left.isEmpty());

		ByteArrayOutputStream drafts = new ByteArrayOutputStream();
		// With the prefix Draft, Draft A and Draft B are removed and only Final remains.
		new SignPdfServlet().Sign(withBookmarks(), drafts, certInfo(), "Draft");
		left = SimpleBookmark.getBookmark(open(drafts.toByteArray()));
		assertEquals(1, left.size());
		assertEquals("Final", left.get(0).get("Title"));
	}

	/** A StampMark and a ConvertPDFA set on the CertInfo run before signing. */
	@Test
	public void stampMarkAndPdfaBeforeSigning() throws Exception {
		StampMark mark = new StampMark();
		mark.setMark(new BufferedImage(120, 60, BufferedImage.TYPE_3BYTE_BGR));
		mark.setText("검토|완료");
		mark.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 14));
		CertInfo certInfo = certInfo();
		certInfo.setStampMark(mark);
		certInfo.setConvertPDFA(new ConvertPDFA());
		byte[] signed = sign(certInfo);

		PdfReader reader = open(signed);
		// The output intent shows ConvertPDFA ran, and an XObject on page 1 shows the stamp mark
		// was placed; the signature still verifies, so both ran before signing.
		assertNotNull(reader.getCatalog().getAsArray(PdfName.OUTPUTINTENTS));
		assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT));
		assertTrue(firstSigner(signed).getPk().verify());
	}
}
