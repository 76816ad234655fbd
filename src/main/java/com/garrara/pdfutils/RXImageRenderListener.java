/*
 * Collects images while iText's content parser walks a page. Each image is written to a file named
 * by formatting path with its object number and file type, and its bytes go to sec.decode; when
 * decode returns non-empty text, the text and the image bytes are appended to two lists at the
 * same index, read back through getDecodeResult and getHandWritenSign. Text callbacks do nothing.
 */
package com.garrara.pdfutils;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.PdfImageObject;
import com.itextpdf.text.pdf.parser.RenderListener;
import com.itextpdf.text.pdf.parser.TextRenderInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RXImageRenderListener implements RenderListener {
	private static final Log log = LogFactory.getLog(RXImageRenderListener.class);
	protected String path = "";
	protected List list = null;
	protected List<byte[]> imgList = null;

	public RXImageRenderListener(String path) {
        this.path = path;
        list = new ArrayList();
        imgList = new ArrayList();
    }

	@Override
	public void beginTextBlock() {}

	@Override
	public void endTextBlock() {}

	public void renderImage(ImageRenderInfo renderInfo) {
		try {
            PdfImageObject image = renderInfo.getImage();
            if (image == null) return;

            sec decoder = new sec();

            // path is a format string, so "out/img%d.%s" with object 12 and type "png" gives
            // "out/img12.png".
            String filename = String.format(path, renderInfo.getRef().getNumber(), image.getFileType());
            String s = decoder.decode(image.getImageAsBytes());
            // Adding to both lists only together keeps entry i of each list describing the same
            // image.
            if (s != null && !s.equalsIgnoreCase("")) {
            	list.add(s);
            	imgList.add(image.getImageAsBytes());
            }

            FileOutputStream os = new FileOutputStream(filename);
            os.write(image.getImageAsBytes());
            os.flush();
            os.close();

        }catch(IOException e) {
        	// Only this image is abandoned; if the write failed after decoding, its entries stay
        	// in the lists.
        	log.warn("image " + renderInfo.getRef() + " could not be read or written", e);
        }
	}

	public void renderText(TextRenderInfo renderInfo) {}

	public List getDecodeResult() {return list;}

	public List getHandWritenSign() {return imgList;}
}
