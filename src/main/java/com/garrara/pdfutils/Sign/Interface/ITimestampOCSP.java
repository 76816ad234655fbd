/*
 * Declares the same four Sign overloads as ISignPdf with identical parameter lists, so one class
 * can implement both with shared methods.
 */
package com.garrara.pdfutils.Sign.Interface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface ITimestampOCSP {

	public void Sign(InputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo) throws Exception;

	public void Sign(InputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean removeBookMarkAll, String startWith) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo,
			boolean removeBookMarkAll, String startWith) throws Exception;

}
