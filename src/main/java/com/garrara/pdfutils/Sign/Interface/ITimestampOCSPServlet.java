package com.garrara.pdfutils.Sign.Interface;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public interface ITimestampOCSPServlet {

	public void Sign(String samplePath, OutputStream outputPDF, ICertInfo certinfo, boolean version13) throws Exception;

	public void Sign(String samplePath, OutputStream outputPDF, ICertInfo certinfo, boolean version13, String imageFile) throws Exception;

	public void Sign(String samplePath, OutputStream outputPDF, ICertInfo certinfo, boolean Li_10045, boolean version13,
			String imageFile) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean version13)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean version13, String imageFile)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, ByteArrayOutputStream outputPDF, ICertInfo certinfo, boolean Li_10045,
			boolean version13, String imageFile) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean version13) throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean version13, String imageFile)
			throws Exception;

	public void Sign(ByteArrayOutputStream inputPDF, OutputStream outputPDF, ICertInfo certinfo, boolean Li_10045,
			boolean version13, String imageFile) throws Exception;

}
