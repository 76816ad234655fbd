/*
 * Tests adding a second signature with MultiSign to a document that SignPdfServlet has already
 * signed, and the PDF/A-then-sign path of PDFAandSign. MultiSign reads the first output stream and
 * writes a new revision, and VerifySign must then find both signatures valid and in order.
 * certInfo builds a CertInfo from a freshly generated certificate and a field name.
 */
package com.garrara.pdfutils.Sign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.PDFAandSign;
import com.garrara.pdfutils.TestSupport;
import com.garrara.pdfutils.Sign.servlet.SignPdfServlet;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.List;

import org.junit.Test;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class MultiSignTest {

	private static CertInfo certInfo(String cn, String signatureName) throws Exception {
		CertInfo certInfo = new CertInfo();
		certInfo.setPdfSignCertUtil(TestSupport.cert("CN=" + cn, false));
		certInfo.setSignatureName(signatureName);
		return certInfo;
	}

	/** J4, J8: a second signature keeps the first valid; each revision extracts as it was signed. */
	@Test
	public void secondSignatureAndRevisions() throws Exception {
		// Registers the Spongy Castle provider for the signing and verification below; adding it
		// again in a later test has no effect.
		Security.addProvider(new BouncyCastleProvider());
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		new SignPdfServlet().Sign(TestSupport.pdf(1), first, certInfo("First", "Signature1"));
		CertInfo second = certInfo("Second", "Signature2");
		second.setDisplayTimeStamp(true);
		// Position 3 puts the second seal in the bottom right, as SignPdfTest checks for the
		// preset positions.
		second.setPos(3);
		// The second signer must open the first output with the owner password that output was
		// encrypted with.
		second.setOwnerPassword("garrara");   // the owner password that SignPdf gave the file
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		new MultiSign().multiSign(first, both, second);

		File signed = File.createTempFile("multisign", ".pdf");
		Files.write(signed.toPath(), both.toByteArray());
		List<?> infos = VerifySign.Verify(signed.getPath(), true);
		assertEquals(2, infos.size());
		for (Object o : infos)
			assertTrue(((SignerInfo) o).getPk().verify());
		// Revisions are numbered as position / total, with the earliest signature first.
		assertEquals("1 / 2", ((SignerInfo) infos.get(0)).getDocumentRevision());
		assertEquals("2 / 2", ((SignerInfo) infos.get(1)).getDocumentRevision());
		assertTrue(((SignerInfo) infos.get(1)).getSubjectDN().contains("CN=Second"));

		File revision = File.createTempFile("revision", ".pdf");
		VerifySign.extractRevision(signed.getPath(), revision.getPath(), "Signature1");
		// Extracting the revision that ends with Signature1 must reproduce the first output byte
		// for byte, and that copy holds one signature.
		assertArrayEquals(first.toByteArray(), Files.readAllBytes(revision.toPath()));
		assertEquals(1, VerifySign.Verify(revision.getPath(), true).size());
	}

	/** Without the time the second seal is still visible, at the top right, under its own name. */
	@Test
	public void secondSignatureWithoutTime() throws Exception {
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		new SignPdfServlet().Sign(TestSupport.pdf(1), first, certInfo("First", "Signature1"));
		// A field name outside the SignatureN pattern checks that the seal box is found under the
		// name given.
		CertInfo second = certInfo("Second", "Approve2");
		second.setPos(1);
		second.setOwnerPassword("garrara");
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		new MultiSign().multiSign(first, both, second);

		PdfReader reader = new PdfReader(both.toByteArray(), "garrara".getBytes());
		Rectangle page = reader.getPageSize(1);
		Rectangle box = reader.getAcroFields().getFieldPositions("Approve2").get(0).position;
		// Position 1 is the top right: the box's left and bottom edges lie past the page's
		// horizontal and vertical midpoints, and its width of more than one point shows it is
		// visible.
		assertTrue(box.getWidth() > 1 && box.getLeft() > page.getWidth() / 2 && box.getBottom() > page.getHeight() / 2);
		List<?> infos = VerifySign.Verify(both.toByteArray(), true);
		assertEquals(2, infos.size());
		for (Object o : infos)
			assertTrue(((SignerInfo) o).getPk().verify());
	}

	/** A seal resource whose name has a space is read by SignPdf and by MultiSign. */
	@Test
	public void sealNameWithSpace() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		CertInfo firstInfo = certInfo("First", "Signature1");
		// Both signers name a seal resource containing a space.
		firstInfo.setSealImage("my seal.png");
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		new SignPdfServlet().Sign(TestSupport.pdf(1), first, firstInfo);
		CertInfo second = certInfo("Second", "Signature2");
		second.setSealImage("my seal.png");
		ByteArrayOutputStream both = new ByteArrayOutputStream();
		new MultiSign().multiSign(first, both, second);
		assertEquals(2, VerifySign.Verify(both.toByteArray(), true).size());
	}

	/** J3: the result is converted to PDF/A (an sRGB output intent) and then signed. */
	@Test
	public void pdfaThenSign() throws Exception {
		File src = TestSupport.pdfFile(2);
		File dest = File.createTempFile("pdfa-signed", ".pdf");
		PDFAandSign.PdfSign(src.getPath(), dest.getPath(), certInfo("Hong Gildong", "Signature1"));

		// PDFAandSign's output opens with the same owner password that the SignPdf tests use.
		PdfReader reader = new PdfReader(dest.getPath(), "garrara".getBytes());
		// An output-intent array in the catalog is taken as evidence of the PDF/A conversion.
		assertNotNull(reader.getCatalog().getAsArray(PdfName.OUTPUTINTENTS));
		assertEquals(2, reader.getNumberOfPages());
		assertTrue(((SignerInfo) VerifySign.Verify(dest.getPath(), true).get(0)).getPk().verify());
	}
}
