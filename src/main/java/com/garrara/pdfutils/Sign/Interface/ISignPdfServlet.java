/*
 * Signing contract like ISignPdf, with no InputStream form, in three input and output pairings:
 * ByteArrayOutputStream to OutputStream, ByteArrayOutputStream to ByteArrayOutputStream, and file
 * path to OutputStream. Each pairing has three overloads: settings only, plus startWith, and plus
 * removeBookMarkAll and startWith.
 */
package com.garrara.pdfutils.Sign.Interface;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public interface ISignPdfServlet
{
	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certInfo)
			throws Exception;
	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certInfo, String startWith)
			throws Exception;
	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certInfo, boolean removeBookMarkAll,String startWith)
			throws Exception;
	/**
	 * When the output argument's static type is ByteArrayOutputStream, Java picks these more
	 * specific overloads over the OutputStream ones.
	 */
	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certInfo)
			throws Exception;
	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certInfo, String startWith)
			throws Exception;
	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certInfo,
			boolean removeBookMarkAll, String startWith) throws Exception;
	
	public void Sign(String pdfPath, OutputStream outputPDF,ICertInfo certInfo) throws Exception;
	public void Sign(String pdfPath, OutputStream outputPDF,ICertInfo certInfo,String startWith) throws Exception;
	public void Sign(String pdfPath, OutputStream outputPDF,ICertInfo certInfo,boolean removeBookMarkAll,String startWith) throws Exception;
	

}
