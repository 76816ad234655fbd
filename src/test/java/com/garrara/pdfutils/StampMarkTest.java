/*
 * Tests StampMark by drawing a mark into generated PDFs and reading the result back with the iText
 * content parser. images() collects every image drawn on a page, and firstImage decodes the first
 * of them. mark() builds the shared 160x80 white mark with bold red text. drawMark checks
 * placement through each image's transformation matrix, and text presence by searching the decoded
 * image for red pixels.
 */
package com.garrara.pdfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.Matrix;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;

public class StampMarkTest {

	/** The images drawn on a page. */
	private static List<ImageRenderInfo> images(PdfReader reader, int page) throws Exception {
		final List<ImageRenderInfo> found = new ArrayList<ImageRenderInfo>();
		// The listener ignores text and keeps each image in drawing order.
		new PdfReaderContentParser(reader).processContent(page, new RenderListener() {
			public void beginTextBlock() {}
			public void endTextBlock() {}
			public void renderText(TextRenderInfo info) {}
			public void renderImage(ImageRenderInfo info) {
				found.add(info);
			}
		});
		return found;
	}

	/** The first image drawn on a page, decoded. */
	private static BufferedImage firstImage(PdfReader reader, int page) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(images(reader, page).get(0).getImage().getImageAsBytes()));
	}

	private static StampMark mark() throws Exception {
		StampMark mark = new StampMark();
		// White lets hasColor find red only where the text was drawn on the mark.
		mark.setMark(ImageIO.read(TestSupport.image(160, 80, BufferedImage.TYPE_3BYTE_BGR, Color.WHITE, "png")));
		mark.setText("검토|완료");
		mark.setFont(new Font("Serif", Font.BOLD, 28));
		mark.setColor(Color.RED);
		mark.setTop(30);
		mark.setVgap(30);
		return mark;
	}

	/**
	 * J12: the mark with its text lines, on the chosen page, at a preset and at explicit coordinates;
	 * a stamp used again draws only its new text.
	 */
	@Test
	public void drawMark() throws Exception {
		File src = TestSupport.pdfFile(2);
		File dest = File.createTempFile("stamped", ".pdf");
		StampMark leftTop = mark();
		leftTop.setPage(2);
		leftTop.drawStampMark(src.getPath(), dest.getPath());
		PdfReader reader = new PdfReader(dest.getPath());
		float top = reader.getPageSize(2).getTop();
		// setPage(2) leaves page 1 without any image.
		assertTrue(images(reader, 1).isEmpty());
		// In the image CTM, I11 is the drawn width (160 points, one per pixel), and I31 and I32
		// are the lower-left corner.
		Matrix m = images(reader, 2).get(0).getImageCTM();
		assertEquals(160, m.get(Matrix.I11), 0.01);
		assertEquals(20, m.get(Matrix.I31), 0.01);
		// The default place keeps a 20-point margin from the top left: x is 20 and y is top - 20 -
		// 80, so a page top of 842 gives 742.
		assertEquals(top - 20 - 80, m.get(Matrix.I32), 0.01);

		assertTrue("the text lines are drawn on the mark", TestSupport.hasColor(firstImage(reader, 2), Color.RED));
		// Draws again with the same object and empty text; finding no red shows that the first
		// text was not kept on the mark image.
		leftTop.setText("");
		ByteArrayOutputStream again = new ByteArrayOutputStream();
		leftTop.drawStampMark(src.getPath(), again);
		assertFalse("the earlier text stays off the next stamp", TestSupport.hasColor(firstImage(new PdfReader(again.toByteArray()), 2), Color.RED));

		StampMark explicit = mark();
		// The offsets add to the 20-point margin: x = 20 + 100 = 120 and y = top - (20 + 200) -
		// 80.
		explicit.setMarkLeft(100);
		explicit.setMarlTop(200);
		ByteArrayOutputStream toStream = new ByteArrayOutputStream();
		explicit.drawStampMark(src.getPath(), toStream);
		m = images(new PdfReader(toStream.toByteArray()), 1).get(0).getImageCTM();
		assertEquals(120, m.get(Matrix.I31), 0.01);
		assertEquals(top - 220 - 80, m.get(Matrix.I32), 0.01);

		StampMark rightBottom = mark();
		// Position 3 puts the mark at the bottom right: x = width - 20 - 160 and y = 20. The input
		// here is the PDF bytes, not a path.
		rightBottom.setPosition(3);
		ByteArrayOutputStream fromBytes = new ByteArrayOutputStream();
		rightBottom.drawStampMark(TestSupport.pdf(1), fromBytes);
		m = images(new PdfReader(fromBytes.toByteArray()), 1).get(0).getImageCTM();
		// Reuses page 1 of the earlier reader, since every generated PDF has the same default page
		// size.
		assertEquals(reader.getPageSize(1).getWidth() - 20 - 160, m.get(Matrix.I31), 0.01);
		assertEquals(20, m.get(Matrix.I32), 0.01);
	}
}
