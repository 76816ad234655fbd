/*
 * Tests ConvertPDFA on a generated three-page PDF, converting through each overload and checking
 * every result with one shared helper. checkConverted asserts the page count, five document-info
 * entries and the first output intent. It then returns the embedded profile, so a caller can
 * compare it with the built-in sRGB profile or with one loaded from a file.
 */
package com.garrara.pdfutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.color.ColorSpace;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class ConvertPDFATest {

	/** Every page, the document info and an sRGB output intent; returns the embedded profile. */
	private static byte[] checkConverted(PdfReader reader) throws Exception {
		assertEquals(3, reader.getNumberOfPages());
		HashMap<String, String> info = reader.getInfo();
		assertEquals("Test Title", info.get("Title"));
		assertEquals("Test Author", info.get("Author"));
		assertEquals("Test Subject", info.get("Subject"));
		assertEquals("test, pdf", info.get("Keywords"));
		assertEquals("Test Creator", info.get("Creator"));
		// Only the first entry of the catalog's output-intent array is examined; if the array is
		// absent, getAsArray yields null and the next call fails with a NullPointerException
		// rather than an assertion.
		PdfDictionary intent = reader.getCatalog().getAsArray(PdfName.OUTPUTINTENTS).getAsDict(0);
		assertEquals("sRGB", intent.getAsString(PdfName.OUTPUTCONDITIONIDENTIFIER).toUnicodeString());
		return PdfReader.getStreamBytes((PRStream) intent.getAsStream(PdfName.DESTOUTPUTPROFILE));
	}

	/** J11: file to file, file to a temp file, stream and bytes, with the built-in sRGB profile. */
	@Test
	public void convertEveryForm() throws Exception {
		File src = TestSupport.pdfFile(3);
		File dest = File.createTempFile("pdfa", ".pdf");
		ConvertPDFA convert = new ConvertPDFA();
		convert.convertPDFA(src.getPath(), dest.getPath(), 1);
		byte[] builtIn = checkConverted(new PdfReader(dest.getPath()));
		// Without setIccProfile, the path-to-path form must embed exactly the RGB profile from
		// ICC_ProfileData.
		assertArrayEquals(ICC_ProfileData.getRGBProfile().getData(), builtIn);

		checkConverted(new PdfReader(convert.convertPDFA(src.getPath(), 1)));

		ByteArrayOutputStream fromStream = new ByteArrayOutputStream();
		new ConvertPDFA().convertPDFA(new FileInputStream(src), fromStream, 1);
		checkConverted(new PdfReader(fromStream.toByteArray()));

		ByteArrayOutputStream fromBytes = new ByteArrayOutputStream();
		new ConvertPDFA().convertPDFA(TestSupport.pdf(3), fromBytes, 1);
		checkConverted(new PdfReader(fromBytes.toByteArray()));
	}

	/** A profile given with setIccProfile is the one embedded. */
	@Test
	public void givenProfile() throws Exception {
		// The expected profile is Java's own sRGB profile, written to a temporary .icc file so
		// setIccProfile can take it as a path; the embedded bytes must equal it exactly.
		byte[] profile = java.awt.color.ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
		File icc = File.createTempFile("srgb", ".icc");
		Files.write(icc.toPath(), profile);
		ConvertPDFA convert = new ConvertPDFA();
		convert.setIccProfile(icc.getPath());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		convert.convertPDFA(TestSupport.pdf(3), out, 1);
		assertArrayEquals(profile, checkConverted(new PdfReader(out.toByteArray())));
	}
}
