/*
 * Hides text in an image by storing one message bit in the lowest bit of each byte of the raster's
 * byte buffer. The first 32 bytes carry the message length as a big-endian int, and each message
 * byte then takes the next 8 image bytes. Encoding changes the given image in place, because
 * user_space returns it unchanged. The result is then returned, copied into ARGB, or written as
 * PNG. The barcode and HTML-input helpers serialize builder objects to Base64 before embedding and
 * deserialize them after decoding. Images must be backed by a byte buffer, since get_byte_data
 * casts to DataBufferByte.
 */
package com.garrara.pdfutils;

import com.garrara.utils.AttributeBuilder;
import com.garrara.utils.SystemUtils;
import com.garrara.utils.objLoader;
import com.garrara.utils.objSerializer;
import com.itextpdf.text.Utilities;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class sec {
	private final String ClassName = "[Steganography] ";
	/**
	 * file_name goes through getImage, so it may be a path or URL; returns false if the PNG cannot
	 * be written.
	 */
	public boolean encode(String file_name, String stegan, String message) {
        BufferedImage image_orig = getImage(file_name);
        return encode(image_orig,stegan,message);
	}

	public boolean encode(BufferedImage image_orig, String stegan,
			String message) {
		BufferedImage image = encode(image_orig, message);
		return setImage(image, new File(stegan), "png");
	}

	public BufferedImage encode(BufferedImage image_orig, String message) {
		BufferedImage image = user_space(image_orig);
		image = add_text(image, message);
		return image;
	}

	/**
	 * After embedding, the image is redrawn onto a new ARGB image of the same size and that copy
	 * is returned.
	 */
	public static BufferedImage encodedImage(String file_name, String message)
			throws IOException {
		sec stg = new sec();
		file_name = SystemUtils.replaceSystemPathString(file_name);
		BufferedImage bi = stg.encode(stg.getImage(file_name), message);
		BufferedImage tmp = new BufferedImage(bi.getWidth(), bi.getHeight(),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tmp.createGraphics();
		g.drawImage(bi, null, 0, 0);
		g.dispose();
		return tmp;
	}
	
	public static BufferedImage encodedImage(String message) {
		sec stg = new sec();		
		// Uses an image bundled on the classpath as the carrier and returns it with the message
		// embedded.
		URL url=stg.getClass().getResource("/com/garrara/rx/security/hwsign.png");		
		BufferedImage bi = stg.encode(stg.getImage(url.toString()), message);
		return bi;
	}

	public static BufferedImage encodeBarcode(String org_img, String path,
			String imgFile, String message) throws Exception {
		MessageBuilder builder = new MessageBuilder();
		path = SystemUtils.replaceSystemPathString(path);
		// Appends the system separator when missing, so later code can join the path and file name
		// directly.
		if (!path.endsWith(SystemUtils.FILE_SEPARATOR))
			path = path + SystemUtils.FILE_SEPARATOR;
		builder.setPath(path);
		builder.setImgFile(imgFile);
		builder.setMessage(message);
		// The builder is serialized and Base64-encoded, so the hidden message is plain text that
		// decodeBarcode can restore.
		String embededmsg = objSerializer.ObjectToBase64(builder);
		BufferedImage bi = encodedImage(org_img, embededmsg);
		return bi;
	}

	public static BufferedImage encodeHtmlInput(String org_image, String path,
			String tagid, String ext, int attribute) throws Exception {
		try {
			AttributeBuilder builder = new AttributeBuilder();
			path = SystemUtils.replaceSystemPathString(path);
			if (!path.endsWith(SystemUtils.FILE_SEPARATOR))
				path = path + SystemUtils.FILE_SEPARATOR;

			// The extension is stored with a leading dot: "png" becomes ".png".
			if (!ext.startsWith("."))
				ext = "." + ext;

			builder.setImagePath(path);
			builder.setTagID(tagid);
			builder.setImageExt(ext);
			builder.setAttribute(attribute);
			String embededmsg = objSerializer.ObjectToBase64(builder);
			BufferedImage bi = encodedImage(org_image, embededmsg);
			return bi;
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	public static MessageBuilder decodeBarcode(BufferedImage img)
			throws Exception {
		sec stg = new sec();
		String msg = stg.decode(img);
		// The decoded text must be a Base64-serialized MessageBuilder, otherwise loading or the
		// cast throws.
		MessageBuilder builder = (MessageBuilder) objLoader
				.loadObjectFromBase64(msg);
		return builder;
	}

	public static AttributeBuilder decodeHtmlInput(BufferedImage img)
			throws Exception {
		sec stg = new sec();
		String msg = stg.decode(img);
		AttributeBuilder builder = (AttributeBuilder) objLoader
				.loadObjectFromBase64(msg);
		return builder;
	}

	/**
	 * Any failure, including an unreadable file, yields an empty string rather than an exception.
	 */
	public String decode(String filename) {
		try {
			BufferedImage image = getImage(filename);
			return decode(image);
		} catch (Exception e) {
			return "";
		}
	}

	public String decode(BufferedImage image) {
		try {
			BufferedImage stg = user_space(image);
			byte[] decode = decode_text(get_byte_data(stg));
			// Bytes become text with the platform charset, the same one add_text used, so round
			// trips match on one platform.
			return new String(decode);
		} catch (Exception e) {
			return "";
		}
	}

	public String decode(byte[] ib) throws IOException
	{
        // A null byte array returns null, while unreadable image data ends in the empty string
        // from decode(BufferedImage).
        if(ib == null)
            return null;

		BufferedImage imgBuf = ImageIO.read(new ByteArrayInputStream(ib));
        return decode(imgBuf);
	}

	// f is a file path or a URL, such as a resource's in a jar
	public BufferedImage getImage(String f) {
		try {
			return ImageIO.read(Utilities.toURL(f));
		} catch (Exception ex) {
			// Every read failure is reported as IllegalArgumentException with the given path as
			// its message.
			throw new IllegalArgumentException(f, ex);
		}
	}

	private boolean setImage(BufferedImage image, File file, String type) {
		try {
			// Any existing file is deleted before writing; every exception turns into a false
			// result.
			file.delete();
			ImageIO.write(image, type, file);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private BufferedImage add_text(BufferedImage image, String text) {
		byte[] img = get_byte_data(image);
		byte[] msg = text.getBytes();
		byte[] len = bit_conversion(msg.length);
		// The length is written at offset 0 and the message at 32: "Hi" stores 00 00 00 02 in
		// bytes 0 to 31 and the text in bytes 32 to 47, so at least 48 bytes are needed.
		encode_text(img, len, 0); // the length is stored first
		encode_text(img, msg, 32); // 4 bytes of space for length: 4bytes*8bit =
								// 32 bits
		return image;
	}

	private BufferedImage user_space(BufferedImage image) {
		return image;
	}

	private byte[] get_byte_data(BufferedImage image) {
		WritableRaster raster = image.getRaster();
		// Throws ClassCastException for images whose raster is not byte-backed, such as int-packed
		// ARGB images.
		DataBufferByte buffer = (DataBufferByte) raster.getDataBuffer();
		return buffer.getData();
	}

	// big-endian bytes of an int
	private byte[] bit_conversion(int i) {
		// Example: 300 becomes the bytes 00 00 01 2C.
		byte byte3 = (byte) ((i & 0xFF000000) >>> 24);
		byte byte2 = (byte) ((i & 0x00FF0000) >>> 16);
		byte byte1 = (byte) ((i & 0x0000FF00) >>> 8);
		byte byte0 = (byte) (i & 0x000000FF);

		return new byte[] { byte3, byte2, byte1, byte0 };
	}

	private byte[] encode_text(byte[] image, byte[] addition, int offset) {
		// check that the data's bits + offset will fit in the image
		if (addition.length * 8 + offset > image.length) {
			throw new IllegalArgumentException("File not long enough!");
		}
		for (int i = 0; i < addition.length; ++i) {
			// Sign extension of the byte does not matter, because only bits 7 to 0 are read, most
			// significant first.
			int add = addition[i];
			for (int bit = 7; bit >= 0; --bit, ++offset)
			{
				int b = (add >>> bit) & 1;
				// Clearing the low bit and ORing in b turns an image byte 0x57 with b = 0 into
				// 0x56.
				image[offset] = (byte) ((image[offset] & 0xFE) | b); // changes
																		// the last bit
																		// of the byte
																		// in the image
																		// to be the
																		// coded bit
			}
		}
		return image;
	}

	private byte[] decode_text(byte[] image) {
		int length = 0;
		int offset = 32;
		// loop through 32 bytes of data to determine text length
		for (int i = 0; i < 32; ++i)
		{
			// Reads the length back most significant bit first, mirroring bit_conversion and
			// encode_text.
			length = (length << 1) | (image[i] & 1);
		}

		// On an image without a hidden message the length is arbitrary and may be negative or too
		// large, which throws here or below.
		byte[] result = new byte[length];
		// loop through each byte of text
		for (int b = 0; b < result.length; ++b) {
			// loop through each bit within a byte of text
			for (int i = 0; i < 8; ++i, ++offset) {
				// shift the byte left and append the least significant bit of
				// the image byte
				result[b] = (byte) ((result[b] << 1) | (image[offset] & 1));
			}
		}
		return result;
	}
}
