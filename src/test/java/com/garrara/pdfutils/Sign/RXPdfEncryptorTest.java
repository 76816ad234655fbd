/*
 * Encrypts a one-page PDF with RXPdfEncryptor, first with explicit permissions, AES-128 and two
 * passwords, then with the reader-only overload's defaults, and opens each result under each
 * password.
 */
package com.garrara.pdfutils.Sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrara.pdfutils.TestSupport;
import com.itextpdf.text.exceptions.BadPasswordException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RXPdfEncryptorTest {

	/** J14: user password needed, owner password gives full rights, permissions kept; the defaults. */
	@Test
	public void encrypt() throws Exception {
		ByteArrayOutputStream locked = new ByteArrayOutputStream();
		RXPdfEncryptor.encrypt(TestSupport.pdf(1), locked, PdfWriter.ALLOW_PRINTING, PdfWriter.ENCRYPTION_AES_128, "user", "owner");
		try {
			new PdfReader(locked.toByteArray());
			fail("the user password must be needed");
		} catch (BadPasswordException expected) {
		}
		PdfReader asUser = new PdfReader(locked.toByteArray(), "user".getBytes());
		assertFalse(asUser.isOpenedWithFullPermissions());
		// Masking with a single flag tests one permission bit: printing must be granted and
		// copying withheld when the file is opened with the user password.
		assertEquals(PdfWriter.ALLOW_PRINTING, asUser.getPermissions() & PdfWriter.ALLOW_PRINTING);
		assertEquals(0, asUser.getPermissions() & PdfWriter.ALLOW_COPY);
		assertTrue(new PdfReader(locked.toByteArray(), "owner".getBytes()).isOpenedWithFullPermissions());

		ByteArrayOutputStream defaults = new ByteArrayOutputStream();
		RXPdfEncryptor.encrypt(new PdfReader(TestSupport.pdf(1).toByteArray()), defaults);
		// The defaults set no user password, so the file opens without one yet is still encrypted.
		PdfReader open = new PdfReader(defaults.toByteArray());
		assertTrue(open.isEncrypted());
		// Every bit set in the mask 2564 must also be set in the file's permissions.
		assertEquals(2564, open.getPermissions() & 2564);
		assertTrue(new PdfReader(defaults.toByteArray(), "owner-password".getBytes()).isOpenedWithFullPermissions());
	}
}
