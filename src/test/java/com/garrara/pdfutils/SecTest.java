/*
 * Round-trips hidden messages through sec: plain text through files, images and PNG bytes, then
 * the barcode and HTML-input builders. The png helper re-encodes an image as PNG, which is
 * lossless, so each decode reads the exact bytes the encoder wrote.
 */
package com.garrara.pdfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.utils.AttributeBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class SecTest {

	private static byte[] png(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** J15: encode and decode through a file, an image and PNG bytes, and the built-in image; a message too long fails. */
	@Test
	public void hideAndRead() throws Exception {
		File plain = TestSupport.image(100, 50, BufferedImage.TYPE_3BYTE_BGR, Color.WHITE, "png");
		File hidden = File.createTempFile("hidden", ".png");
		sec stg = new sec();
		assertTrue(stg.encode(plain.getPath(), hidden.getPath(), "파일 메시지"));
		assertEquals("파일 메시지", stg.decode(hidden.getPath()));

		BufferedImage image = stg.encode(ImageIO.read(plain), "image message");
		assertEquals("image message", stg.decode(image));
		assertEquals("image message", stg.decode(png(image)));

		// sec.encodedImage builds its own carrier image, so no source file is needed.
		assertEquals("built-in", stg.decode(png(sec.encodedImage("built-in"))));

		try {
			// 2000 characters of 'x' are 2000 bytes; at 8 image bytes per message byte they need
			// 16000, but the 100 x 50 three-byte image has 15000, so encode must throw
			// IllegalArgumentException.
			stg.encode(ImageIO.read(plain), new String(new char[2000]).replace('\0', 'x'));
			fail("2000 bytes need 16000 image bytes, more than 100 x 50 x 3");
		} catch (IllegalArgumentException expected) {
		}
	}

	/** The barcode and HTML-input builders come back from the image written as PNG. */
	@Test
	public void barcodeAndHtmlInput() throws Exception {
		// A four-byte ABGR source keeps an alpha channel, unlike the three-byte images above.
		String org = TestSupport.image(200, 100, BufferedImage.TYPE_4BYTE_ABGR, Color.WHITE, "png").getPath();

		BufferedImage barcode = sec.encodeBarcode(org, "/data/barcode", "code.png", "문서번호 42");
		MessageBuilder message = sec.decodeBarcode(ImageIO.read(new java.io.ByteArrayInputStream(png(barcode))));
		// The decoded path gains a trailing File.separator that the encoded path lacked.
		assertEquals("/data/barcode" + File.separator, message.getPath());
		assertEquals("code.png", message.getImgFile());
		assertEquals("문서번호 42", message.getMessage());

		File written = File.createTempFile("input", ".png");
		ImageIO.write(sec.encodeHtmlInput(org, "/data/input", "sign1", "png", 3), "png", written);
		AttributeBuilder attribute = sec.decodeHtmlInput(ImageIO.read(written));
		assertEquals("/data/input" + File.separator, attribute.getImagePath());
		assertEquals("sign1", attribute.getTagID());
		// The extension is passed as png and comes back with a leading dot.
		assertEquals(".png", attribute.getImageExt());
		assertEquals(3, attribute.getAttribute());
	}
}
