package com.garrara.pdfutils.Sign.Interface;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface ISignPdf {
	public void Sign(InputStream inputPDF, OutputStream outputPDF,ICertInfo certInfo) throws Exception;
	public void Sign(InputStream inputPDF, OutputStream outputPDF,ICertInfo certInfo,boolean Li_10045,String samplePath) throws Exception;
	public void Sign(ByteArrayOutputStream compressedStream, OutputStream outputPDF,ICertInfo certInfo) throws Exception;
	public void Sign(ByteArrayOutputStream compressedStream, OutputStream outputPDF,ICertInfo certInfo,boolean Li_10045,String samplePath) throws Exception;

}
