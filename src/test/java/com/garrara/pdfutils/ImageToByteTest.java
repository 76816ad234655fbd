package com.garrara.pdfutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageToByteTest {

	/** J17: a JPEG and a PNG come back as PNG bytes, the same array on the second call. */
	@Test
	public void pngBytesCached() throws Exception {
		for (String format : new String[] { "jpg", "png" }) {
			File file = TestSupport.image(30, 20, BufferedImage.TYPE_3BYTE_BGR, Color.BLUE, format);
			byte[] png = ImageToByte.getImage(file.getPath());
			assertEquals((byte) 0x89, png[0]);
			assertEquals('P', png[1]);
			assertEquals(30, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
			assertSame(png, ImageToByte.getImage(file.getPath()));
		}
	}
}
