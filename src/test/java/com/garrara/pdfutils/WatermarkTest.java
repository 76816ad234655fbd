/*
 * Tests Watermark insertion and removal on generated PDFs by inspecting the output's structure.
 * assertWatermarked checks that the catalog has an optional-content layer named "watermark", and
 * that each page has /Properties, /XObject and an /OC section in its content. assertCentred maps
 * each image's centre through its matrix and compares it with the page box. Insertion is tried at
 * a position, with opacity, and in the form that returns a PdfReader; removal is tried with and
 * without a new image, and also on a page with /Rotate 90. The last test hides a message in an
 * image, embeds it and reads it back.
 */
package com.garrara.pdfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

public class WatermarkTest {

	/**
	 * A path relative to the working directory, so the tests must run from the project root.
	 */
	private static final String IMAGE = "src/main/resources/com/garrara/rx/security/hwsign.png";

	/** Every page holds an image inside the optional-content layer "watermark". */
	private static void assertWatermarked(PdfReader reader) throws Exception {
		// The catalog's /OCProperties /OCGs array lists the layers, and only its first entry's
		// name is checked.
		PdfArray layers = reader.getCatalog().getAsDict(PdfName.OCPROPERTIES).getAsArray(PdfName.OCGS);
		assertEquals("watermark", layers.getAsDict(0).getAsString(PdfName.NAME).toUnicodeString());
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
			assertNotNull(resources.getAsDict(PdfName.PROPERTIES));
			assertNotNull(resources.getAsDict(PdfName.XOBJECT));
			// The raw content bytes are turned into a String only to search for the ASCII operator
			// name /OC, which opens a section tied to an optional-content group.
			assertTrue(new String(reader.getPageContent(page)).contains("/OC"));
		}
	}

	/** J13: at a position, centred, with and without transparency, and the form that returns a reader. */
	@Test
	public void insertWatermark() throws Exception {
		ByteArrayOutputStream atPosition = new ByteArrayOutputStream();
		// Two coordinates give an explicit position instead of centring.
		Watermark.InsertWatermark(atPosition, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE, new float[] { 10, 10 });
		assertWatermarked(new PdfReader(atPosition.toByteArray()));

		ByteArrayOutputStream transparent = new ByteArrayOutputStream();
		Watermark.InsertWatermark(transparent, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE, 0.4f);
		PdfReader reader = new PdfReader(transparent.toByteArray());
		assertWatermarked(reader);
		// An opacity needs a graphics state resource, so /ExtGState must appear in the page
		// resources.
		assertNotNull(reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.EXTGSTATE));

		// This form passes null as its second argument and returns a PdfReader on the result,
		// which is checked directly.
		assertWatermarked(Watermark.InsertWatermark(new PdfReader(TestSupport.pdf(2).toByteArray()), null, IMAGE));
	}

	/** Removal empties the watermark layers; given an image, it puts a new watermark in. */
	@Test
	public void removeWatermark() throws Exception {
		ByteArrayOutputStream marked = new ByteArrayOutputStream();
		Watermark.InsertWatermark(marked, new PdfReader(TestSupport.pdf(2).toByteArray()), IMAGE);

		ByteArrayOutputStream removed = new ByteArrayOutputStream();
		// With a null image, removal adds nothing back.
		Watermark.removeWatermark(removed, new PdfReader(marked.toByteArray()), null);
		PdfReader reader = new PdfReader(removed.toByteArray());
		// The whole /OCProperties entry goes, not just the layer.
		assertNull(reader.getCatalog().get(PdfName.OCPROPERTIES));
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			assertFalse(new String(reader.getPageContent(page)).contains("/OC"));
			// Removal must strip the watermark section while keeping each page's own text.
			assertTrue(new String(reader.getPageContent(page)).contains("Page " + page));
		}

		ByteArrayOutputStream replaced = new ByteArrayOutputStream();
		// Given an image and an opacity, removal puts a new watermark layer in place of the old
		// one.
		Watermark.removeWatermark(replaced, new PdfReader(marked.toByteArray()), IMAGE, 0.5f);
		assertWatermarked(new PdfReader(replaced.toByteArray()));
	}

	/** The image's centre in each page's own space: the centre of the page as shown, upright or turned. */
	private static void assertCentred(PdfReader reader) throws Exception {
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			// A one-element array, so the anonymous listener can store its result.
			final Vector[] centre = new Vector[1];
			new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
				public void beginTextBlock() {
				}

				public void renderText(TextRenderInfo info) {
				}

				public void endTextBlock() {
				}

				public void renderImage(ImageRenderInfo info) {
					// Image space is the unit square, so multiplying its centre (0.5, 0.5) by the
					// CTM gives the centre in page space. A later image on the page overwrites an
					// earlier one.
					centre[0] = new Vector(0.5f, 0.5f, 1).cross(info.getImageCTM());
				}
			});
			// getPageSize ignores /Rotate, so this is the unturned box. Its centre is the same
			// point whether the page is shown upright or turned, and a 1-point tolerance is
			// allowed.
			Rectangle box = reader.getPageSize(page);
			assertEquals((box.getLeft() + box.getRight()) / 2, centre[0].get(Vector.I1), 1);
			assertEquals((box.getBottom() + box.getTop()) / 2, centre[0].get(Vector.I2), 1);
		}
	}

	/** Centred on an upright and a /Rotate 90 page, in every form. */
	@Test
	public void rotatedPageCentred() throws Exception {
		ByteArrayOutputStream turned = new ByteArrayOutputStream();
		PdfStamper stamper = new PdfStamper(new PdfReader(TestSupport.pdf(2).toByteArray()), turned);
		// Only page 2 is turned, so each check sees one upright page and one page with /Rotate 90.
		stamper.getReader().getPageN(2).put(PdfName.ROTATE, new PdfNumber(90));
		stamper.close();

		ByteArrayOutputStream marked = new ByteArrayOutputStream();
		Watermark.InsertWatermark(marked, new PdfReader(turned.toByteArray()), IMAGE);
		assertCentred(new PdfReader(marked.toByteArray()));
		assertCentred(Watermark.InsertWatermark(new PdfReader(turned.toByteArray()), null, IMAGE));
		ByteArrayOutputStream replaced = new ByteArrayOutputStream();
		Watermark.removeWatermark(replaced, new PdfReader(marked.toByteArray()), IMAGE);
		assertCentred(new PdfReader(replaced.toByteArray()));
	}

	/** J16: the hidden message of a page's image, found by RXImageRenderListener; each image is written out. */
	@Test
	public void findHiddenMessage() throws Exception {
		File plain = TestSupport.image(200, 100, BufferedImage.TYPE_3BYTE_BGR, Color.WHITE, "png");
		File hidden = File.createTempFile("hidden", ".png");
		// sec must report success, or there is no message to find.
		assertTrue(new sec().encode(plain.getPath(), hidden.getPath(), "결재 완료"));
		ByteArrayOutputStream pdf = new ByteArrayOutputStream();
		Watermark.InsertWatermark(pdf, new PdfReader(TestSupport.pdf(1).toByteArray()), hidden.getPath());

		File dir = java.nio.file.Files.createTempDirectory("images").toFile();
		// The pattern takes an index and a file extension, and one file is expected for each image
		// written.
		RXImageRenderListener listener = new RXImageRenderListener(dir.getPath() + "/img-%d.%s");
		new PdfReaderContentParser(new PdfReader(pdf.toByteArray())).processContent(1, listener);
		// One image on the page gives exactly one decoded message and one handwritten-sign entry.
		assertEquals(1, listener.getDecodeResult().size());
		assertEquals("결재 완료", listener.getDecodeResult().get(0));
		assertEquals(1, listener.getHandWritenSign().size());
		assertEquals(1, dir.listFiles().length);
	}
}
