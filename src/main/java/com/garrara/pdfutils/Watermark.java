/*
 * Stamps an image watermark onto every page of a PDF inside an optional-content layer named
 * "watermark" that is listed in the layer panel, visible and printed. Opacity is applied only when
 * tp is above zero. The image is placed either at a caller-given lower-left point or centered on
 * each page's rotated size. One variant writes to a stream, one returns a new PdfReader over the
 * stamped bytes. removeWatermark strips optional content from each page and can then add a fresh
 * watermark. Every method rethrows failures as a plain Exception that carries only the original
 * message.
 */
package com.garrara.pdfutils;

import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfGState;
import com.itextpdf.text.pdf.PdfLayer;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class Watermark {

	/**
	 * Delegates with tp = -1, which leaves opacity untouched.
	 */
	public static void InsertWatermark(OutputStream out, PdfReader reader, String watermark,
			float[] position) throws Exception {
		InsertWatermark(out, reader, watermark, position, -1);
	}

	public static void InsertWatermark(OutputStream out, PdfReader reader, String watermark,
			float[] position, float tp) throws Exception {

		try {
			int n = reader.getNumberOfPages();
			PdfStamper stamper = new PdfStamper(reader, out);

			PdfGState transparent = null;
			int i = 1;
			Image img = Image.getInstance(watermark);

			// The position is set once, so the image lands at the same lower-left point on every
			// page; position needs at least two entries, x then y.
			img.setAbsolutePosition(position[0], position[1]);
			PdfLayer wmLayer = new PdfLayer("watermark", stamper.getWriter());

			wmLayer.setOnPanel(true);
			wmLayer.setPrint("print", true);
			wmLayer.setOn(true);
			wmLayer.setView(true);
			// Only values above zero take effect: tp = 0.3 draws the watermark at 30% opacity,
			// while 0 or a negative value keeps full opacity.
			if (tp > 0) {
				transparent = new PdfGState();
				transparent.setStrokeOpacity(tp);
				transparent.setFillOpacity(tp);
			}
			for (; i <= n; i++) {
				PdfContentByte over = stamper.getOverContent(i);
				// The graphics state is set before the layer begins, so the opacity applies to the
				// image added inside it.
				if (transparent != null)
					over.setGState(transparent);
				over.beginLayer(wmLayer);
				over.addImage(img);
				over.endLayer();
			}
			stamper.close();

		} catch (Exception e) {
			// Callers see a plain Exception with only the message; the original type and stack
			// trace are not attached.
			throw new Exception(e.getMessage());
		}
	}

	public static void InsertWatermark(OutputStream out, PdfReader reader, String watermark)
			throws Exception {
		InsertWatermark(out, reader, watermark, -1);
	}

	public static void InsertWatermark(OutputStream out, PdfReader reader, String watermark, float tp)
			throws Exception {

		try {
			float[] pos = { 0, 0 };
			Image img = Image.getInstance(watermark);

			PdfGState transparent = null;
			int n = reader.getNumberOfPages();
			PdfStamper stamper = new PdfStamper(reader, out);
			PdfLayer wmLayer = new PdfLayer("watermark", stamper.getWriter());

			wmLayer.setOnPanel(true);
			wmLayer.setPrint("print", true);
			wmLayer.setOn(true);
			wmLayer.setView(true);
			if (tp > 0) {
				transparent = new PdfGState();
				transparent.setStrokeOpacity(tp);
				transparent.setFillOpacity(tp);
			}

			for (int i = 1; i <= n; i++) {
				PdfContentByte over = stamper.getOverContent(i);
				if (transparent != null)
					over.setGState(transparent);

				over.beginLayer(wmLayer);

				// The rotated size swaps width and height for pages turned 90 or 270 degrees, so
				// centering follows the page as displayed.
				Rectangle r = reader.getPageSizeWithRotation(i);
				// Centering example: a 595 x 842 page and a 200 x 100 image put the lower-left
				// corner at (197.5, 371).
				pos[0] = (r.getWidth() - img.getWidth()) / 2;
				pos[1] = (r.getHeight() - img.getHeight()) / 2;

				// The same Image object is reused, so its position must be reset per page because
				// page sizes can differ.
				img.setAbsolutePosition(pos[0], pos[1]);
				over.addImage(img);
				over.endLayer();
			}
			stamper.close();

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Stamps in memory and returns a reader over the result, so the caller can keep working with
	 * the stamped document.
	 */
	public static PdfReader InsertWatermark(PdfReader reader, String userPassword, String watermark)
			throws Exception {
		return InsertWatermark(reader, userPassword, watermark, -1);
	}

	public static PdfReader InsertWatermark(PdfReader reader, String userPassword, String watermark,
			float tp) throws Exception {

		PdfReader oreader = null;
		try {
			float[] pos = { 0, 0 };

			Image img = Image.getInstance(watermark);

			PdfGState transparent = null;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n = reader.getNumberOfPages();
			PdfStamper stamper = new PdfStamper(reader, out);
			PdfLayer wmLayer = new PdfLayer("watermark", stamper.getWriter());

			wmLayer.setOnPanel(true);
			wmLayer.setPrint("print", true);
			wmLayer.setOn(true);
			wmLayer.setView(true);
			if (tp > 0) {
				transparent = new PdfGState();
				transparent.setStrokeOpacity(tp);
				transparent.setFillOpacity(tp);
			}

			int i = 1;
			img.setAbsolutePosition(pos[0], pos[1]);
			for (; i <= n; i++) {
				PdfContentByte over = stamper.getOverContent(i);
				Rectangle r = stamper.getReader().getPageSizeWithRotation(i);
				if (transparent != null)
					over.setGState(transparent);
				over.beginLayer(wmLayer);
				pos[0] = (r.getWidth() - img.getWidth()) / 2;
				pos[1] = (r.getHeight() - img.getHeight()) / 2;
				img.setAbsolutePosition(pos[0], pos[1]);
				over.addImage(img);
				over.endLayer();
			}
			// The stamper must close before the buffer is read, since closing is what writes the
			// complete PDF into it.
			stamper.close();
			out.flush();
			out.close();
			oreader = new PdfReader(out.toByteArray());
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return oreader;
	}

	public static void removeWatermark(OutputStream out, PdfReader reader, String watermark)
			throws Exception {
		removeWatermark(out, reader, watermark, -1);
	}

	public static void removeWatermark(OutputStream out, PdfReader reader, String watermark,
			float tp) throws Exception {
		try {
			float[] pos = { 0, 0 };
			Image img = null;
			PdfGState transparent = null;
			PdfLayer wmLayer = null;
			int n = reader.getNumberOfPages();
			PdfStamper stamper = new PdfStamper(reader, out);
			// With a null or empty watermark path the method only removes optional content and
			// adds nothing.
			if (watermark != null && !"".equals(watermark)) {
				img = Image.getInstance(watermark);
				wmLayer = new PdfLayer("watermark", stamper.getWriter());
				wmLayer.setOnPanel(true);
				wmLayer.setPrint("print", true);
				wmLayer.setOn(true);
				wmLayer.setView(true);
				if (tp > 0) {
					transparent = new PdfGState();
					transparent.setStrokeOpacity(tp);
					transparent.setFillOpacity(tp);
				}
			}

			PdfDictionary root = reader.getCatalog();
			// Dropping the catalog's optional-content properties removes the layer definitions
			// from the document.
			root.remove(PdfName.OCPROPERTIES);

			for (int i = 1; i <= n; i++) {
				PdfDictionary page = reader.getPageN(i);
				// getAsArray returns null when Contents is a single stream rather than an array,
				// so such pages skip this cleanup.
				PdfArray contentarray = page.getAsArray(PdfName.CONTENTS);

				// empty the content streams that use optional content
				if (contentarray != null) {
					for (int j = 0; j < contentarray.size(); j++) {
						PRStream stream = (PRStream) contentarray.getAsStream(j);
						String content = new String(PdfReader.getStreamBytes(stream));
						// The stream is decoded with the platform charset and searched for "/OC";
						// a match empties the whole stream, including any other content drawn in
						// it.
						if (content.indexOf("/OC") >= 0) {
							// Length is reset alongside the data so the stream dictionary matches
							// its now empty body.
							stream.put(PdfName.LENGTH, new PdfNumber(0));
							stream.setData(new byte[0]);
						}
					}
				}

				// empty the XObjects that belong to an optional content group
				PdfDictionary resources = page.getAsDict(PdfName.RESOURCES);
				PdfDictionary xobjects = resources.getAsDict(PdfName.XOBJECT);
				if (xobjects != null) {
					for (PdfName name : xobjects.getKeys()) {
						PRStream stream = (PRStream) xobjects.getAsStream(name);
						// Only XObjects that carry an OC entry, meaning they belong to an optional
						// content group, are emptied; the others are left intact.
						if (stream.get(PdfName.OC) == null)
							continue;
						stream.put(PdfName.LENGTH, new PdfNumber(0));
						stream.setData(new byte[0]);
					}
				}

				// Edits made above to the reader's objects are written out when the stamper
				// closes, together with this newly added watermark.
				if (img != null && wmLayer != null) {
					PdfContentByte over = stamper.getOverContent(i);
					if (transparent != null)
						over.setGState(transparent);

					over.beginLayer(wmLayer);

					Rectangle r = reader.getPageSizeWithRotation(i);
					pos[0] = (r.getWidth() - img.getWidth()) / 2;
					pos[1] = (r.getHeight() - img.getHeight()) / 2;

					img.setAbsolutePosition(pos[0], pos[1]);
					over.addImage(img);
					over.endLayer();

				}
			}

			// Closing writes the cleaned pages and any new watermark layer to out.
			stamper.close();
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
	}

}
