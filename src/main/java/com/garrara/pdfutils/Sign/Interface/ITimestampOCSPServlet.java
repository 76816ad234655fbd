/*
 * Signing contract like ISignPdfServlet, with an extra withOCSP flag on every overload. It uses
 * the same three pairings: path to OutputStream, ByteArrayOutputStream to ByteArrayOutputStream,
 * and ByteArrayOutputStream to OutputStream. Each comes in three lengths: flag only, plus
 * startWith, and plus removeBookMarkAll and startWith.
 */
package com.garrara.pdfutils.Sign.Interface;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public interface ITimestampOCSPServlet {

	public void Sign(String pdfPath, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP) throws Exception;

	public void Sign(String pdfPath, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP, String startWith) throws Exception;

	public void Sign(String pdfPath, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP, boolean removeBookMarkAll,
			String startWith) throws Exception;

	/**
	 * A ByteArrayOutputStream output selects these overloads rather than the OutputStream ones,
	 * because Java picks the most specific match.
	 */
	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean withOCSP)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean withOCSP, String startWith)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean withOCSP,
			boolean removeBookMarkAll, String startWith) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP, String startWith)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean withOCSP,
			boolean removeBookMarkAll, String startWith) throws Exception;

}
