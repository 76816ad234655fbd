package com.garrara.pdfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class WatermarkTest {

	private static final String IMAGE = "src/main/resources/com/garrara/rx/security/hwsign.png";

	/** Every page holds an image inside the optional-content layer "watermark". */
	private static void assertWatermarked(PdfReader reader) throws Exception {
		PdfArray layers = reader.getCatalog().getAsDict(PdfName.OCPROPERTIES).getAsArray(PdfName.OCGS);
		assertEquals("watermark", layers.getAsDict(0).getAsString(PdfName.NAME).toUnicodeString());
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
			assertNotNull(resources.getAsDict(PdfName.PROPERTIES));
			assertNotNull(resources.getAsDict(PdfName.XOBJECT));
			assertTrue(new String(reader.getPageContent(page)).contains("/OC"));
		}
	}

	/** J13: at a position, centred, with and without transparency, and the form that returns a reader. */
	@Test
	public void insertWatermark() throws Exception {
		ByteArrayOutputStream atPosition = new ByteArrayOutputStream();
		Watermark.InsertWatermark(atPosition, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE, new float[] { 10, 10 });
		assertWatermarked(new PdfReader(atPosition.toByteArray()));

		ByteArrayOutputStream transparent = new ByteArrayOutputStream();
		Watermark.InsertWatermark(transparent, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE, 0.4f);
		PdfReader reader = new PdfReader(transparent.toByteArray());
		assertWatermarked(reader);
		assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE));

		assertWatermarked(Watermark.InsertWatermark(new PdfReader(TestSupport.pdf(2).toByteArray()), null, IMAGE));
	}

	/** Removal empties the watermark layers; given an image, it puts a new watermark in. */
	@Test
	public void removeWatermark() throws Exception {
		ByteArrayOutputStream marked = new ByteArrayOutputStream();
		Watermark.InsertWatermark(marked, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE);

		ByteArrayOutputStream removed = new ByteArrayOutputStream();
		Watermark.removeWatermark(removed, new PdfReader(marked.toByteArray()), null);
		PdfReader reader = new PdfReader(removed.toByteArray());
		assertNull(reader.getCatalog().get(PdfName.OCPROPERTIES));
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			assertFalse(new String(reader.getPageContent(page)).contains("/OC"));
			assertTrue(new String(reader.getPageContent(page)).contains("Page " + page));
		}

		ByteArrayOutputStream replaced = new ByteArrayOutputStream();
		Watermark.removeWatermark(replaced, new PdfReader(marked.toByteArray()), IMAGE, 0.5f);
		assertWatermarked(new PdfReader(replaced.toByteArray()));
	}

	/** J16: the hidden message of a page's image, found by RXImageRenderListener; each image is written out. */
	@Test
	public void findHiddenMessage() throws Exception {
		File plain = TestSupport.image(200, 100, BufferedImage.TYPE_3BYTE_BGR, Color.WHITE, "png");
		File hidden = File.createTempFile("hidden", ".png");
		assertTrue(new sec().encode(plain.getPath(), hidden.getPath(), "결재 완료"));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Watermark.InsertWatermark(pdf, new PdfReader(TestSupport.pdf(1).toByteArray()), hidden.getPath());

		File dir = java.nio.file.Files.createTempDirectory("images").toFile();
		RXImageRenderListener listener = new RXImageRenderListener(dir.getPath() + "/img-%d.%s");
		new PdfReaderContentParser(new PdfReader(pdf.toByteArray())).processContent(1, listener);
		assertEquals(1, listener.getDecodeResult().size());
		assertEquals("결재 완료", listener.getDecodeResult().get(0));
		assertEquals(1, listener.getHandWritenSign().size());
		assertEquals(1, dir.listFiles().length);
	}
}
