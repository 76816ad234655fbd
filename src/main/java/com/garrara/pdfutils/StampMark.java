/*
 * Renders a stamp onto one page of a PDF: a copy of the configured mark image gets optional
 * centered text lines drawn on it, is re-encoded as PNG, scaled by a percentage and placed with
 * iText's over-content. The drawStampMark overloads pass file paths and streams down to the
 * byte-array variant. That variant opens the document, asks SignatureBox for the placement box and
 * closes the stamper to write the output. The mark image must be set before stamping, because
 * getMarkImage reads it; every other setting gets a default from the constructor.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.SignatureBox;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.garrara.utils.Files;
import com.garrara.utils.StringUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;

import javax.imageio.ImageIO;

public class StampMark {
	private Font font;
	private Color color;
	private BufferedImage mark;
	/**
	 * Percentage of the mark image's size: 100 keeps it, 50 turns a 300 px wide image into 150
	 * units on the page.
	 */
	private float scalefactor = 100;
	/**
	 * Position code handed to SignatureBox; drawStampMark only adds the image for codes 0 to 3.
	 */
	private int position;
	/**
	 * Pixel distance between the baselines of successive text lines.
	 */
	private int vgap = 30;
	/**
	 * Baseline y of the first text line, in pixels from the top of the mark image.
	 */
	private int top = 160;
	/**
	 * Explicit placement; when both this and markTop are 0, the position code is used instead.
	 */
	private float markLeft = 0;
	private float markTop = 0;
	private boolean multiline = true;
	private String text;
	/**
	 * One-based number of the page that receives the stamp.
	 */
	private int page;

	public StampMark() {
		font = null;
		color = Color.BLACK;
		mark = null;
		scalefactor = 100;
		position = 0;
		vgap = 30;
		top = 160;
		multiline = true;
		text = "";
		page = 1;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public BufferedImage getMark() {
		return mark;
	}

	public void setMark(BufferedImage mark) {
		this.mark = mark;
	}

	/**
	 * fs may be a file path or a URL; ImageIO.read yields null when no reader recognizes the
	 * format, which leaves mark null.
	 */
	public void setMark(String fs) throws MalformedURLException, IOException {
		mark = ImageIO.read(Utilities.toURL(fs));
	}

	public float getScalefactor() {
		return scalefactor;
	}

	public void setScalefactor(float scalefactor) {
		this.scalefactor = scalefactor;
	}

	public int getVgap() {
		return vgap;
	}

	public void setVgap(int vgap) {
		this.vgap = vgap;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public float getMarkLeft() {
		return markLeft;
	}

	public void setMarkLeft(float markLeft) {
		this.markLeft = markLeft;
	}

	public float getMarlTop() {
		return markTop;
	}

	public void setMarlTop(float markTop) {
		this.markTop = markTop;
	}

	public boolean isMultiline() {
		return multiline;
	}

	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Builds the iText image for one stamp by drawing the text onto a raster copy of mark and
	 * round-tripping it through PNG bytes.
	 */
	private Image getMarkImage() throws IOException, BadElementException {

		// the text goes on a copy, so the mark stays as it was set for the next stamp
		BufferedImage image = new BufferedImage(mark.getColorModel(), mark.copyData(null), mark.isAlphaPremultiplied(), null);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);

		// With null or empty text the copy is only re-encoded, so the stamp is the plain mark.
		if (text != null && !text.equalsIgnoreCase("")) {
			g.setColor(color);
			g.setFont(font);

			FontRenderContext frc = g.getFontRenderContext();
			int w = image.getWidth();

			// The replacement is stored back into the text field, so the '|' separators are gone
			// for later stamps as well.
			if (!multiline)
				text = StringUtils.replaceAll(text, "|", " ");

			// lines are separated by '|' and centered horizontally
			String[] ts = StringUtils.split(text, "|");
			for (int i = 0; i < ts.length; i++) {
				Rectangle2D bounds = g.getFont().getStringBounds(ts[i], frc);
				// Each line is centered on its own width: w = 400 and a 120 px line give x = 140;
				// with the defaults, lines sit at y = 160, 190, 220.
				g.drawString(ts[i], (int) ((w - bounds.getWidth()) / 2),
						top + vgap * i);
			}
		}

		g.dispose();

		// PNG is lossless and keeps the alpha channel, so transparent areas of the mark stay
		// transparent in the PDF.
		ByteArrayOutputStream oo = new ByteArrayOutputStream();
		ImageIO.write(image, "png", oo);
		oo.flush();
		oo.close();

		return Image.getInstance(oo.toByteArray());
	}

	/**
	 * @param infs
	 * @param outfs
	 * @throws IOException
	 * @throws DocumentException
	 * @throws Exception
	 */
	public void drawStampMark(String infs, String outfs) throws IOException,
			DocumentException, Exception {
		// The file stream is closed in finally even when stamping throws, which may leave a
		// partial output file.
		FileOutputStream output = new FileOutputStream(new File(outfs));
		try {
			drawStampMark(infs, output);
		} finally {
			output.close();
		}
	}

	/**
	 * The whole input file is read into memory and wrapped so the byte-array overload can do the
	 * work.
	 */
	public void drawStampMark(String infs, OutputStream out) throws Exception {
		byte[] b = Files.readFile(infs);
		ByteArrayOutputStream oo = new ByteArrayOutputStream();
		oo.write(b);
		oo.flush();
		oo.close();
		drawStampMark(oo, out);
	}

	public void drawStampMark(ByteArrayOutputStream infs, OutputStream out)
			throws IOException, DocumentException {
		PdfReader reader = new PdfReader(infs.toByteArray(), "OWNER_PASSWORD".getBytes());

		PdfStamper stamper = new PdfStamper(reader, out);
		// The unrotated page size and the rotation are both passed on, so SignatureBox can account
		// for rotated pages.
		Rectangle page_rect = reader.getPageSize(page);

		int PageRotation = reader.getPageRotation(page);

		// Over-content is drawn above the page's existing content, so the stamp is not hidden by
		// it.
		PdfContentByte content = stamper.getOverContent(page);

		Image image = getMarkImage();

		// Scaled size of the stamp, used only to size the box; addImage applies the same scale
		// itself.
		Rectangle ib = new Rectangle(scalefactor * image.getWidth() / 100,
				scalefactor * image.getHeight() / 100);

		// without an explicit mark position, the box is derived from the position code
		if (markLeft == 0 && markTop == 0) {
			Rectangle box = SignatureBox.getSignatureBox(position,
					PageRotation, page_rect, ib);

			// For codes 0 and 1 the box top is used as the image's lower-left y; for 2 and 3 the
			// box height is subtracted first, so the image hangs down from the box top.
			if (position == 0 || position == 1)
				content.addImage(image, scalefactor * image.getWidth() / 100, 0,
						0, scalefactor * image.getHeight() / 100, box.getLeft(),
						box.getTop());

			else if (position == 2 || position == 3)
				content.addImage(image, scalefactor * image.getWidth() / 100, 0,
						0, scalefactor * image.getHeight() / 100, box.getLeft(),
						box.getTop() - box.getHeight());

		} else {
			Rectangle box = SignatureBox.getSignatureBox(markLeft, markTop,
					PageRotation, page_rect, ib);

			content.addImage(image, scalefactor * image.getWidth() / 100, 0, 0,
					scalefactor * image.getHeight() / 100, box.getLeft(),
					box.getTop());

		}

		// Closing the stamper writes the modified PDF to out; nothing reaches out before this.
		stamper.close();
	}
}
