/*
 * Reads src through ConvertPDFA with mode 1, holds the converted document in memory, then passes
 * that buffer to SignPdf.Sign, which writes the signed result to dest; the false and null
 * arguments go to Sign unchanged.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.SignPdf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Converts a PDF to PDF/A and signs it with ICertInfo.
 */
public class PDFAandSign  {
	@SuppressWarnings("deprecation")
	public static void PdfSign(String src, String dest, ICertInfo certInfo) throws Exception
	{

		FileInputStream fis = new FileInputStream(new File(src));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		ConvertPDFA convert = new ConvertPDFA();
		convert.convertPDFA(fis, baos, 1);
		SignPdf sign = new SignPdf();
		FileOutputStream fos = new FileOutputStream(new File(dest));

		sign.Sign(baos, fos, certInfo, false, null);
	}
}
