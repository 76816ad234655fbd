/*
 * Contract for drawing a visible stamp into an iText PdfSignatureAppearance from ICertInfo
 * settings, the certificate chain, an estimated contents size, the page size and rotation and a
 * time string. It also gives access to a seal image and its X and Y values.
 */
package com.garrara.pdfutils.Sign.Interface;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfSignatureAppearance;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.cert.Certificate;

public interface IStamp {
	public void InsertStamp(PdfSignatureAppearance appearance,ICertInfo certinfo,Certificate[] chain,int contentEstimated,Rectangle pagesize,int pageRotation,String ts) throws IOException, BadElementException, DocumentException;
	public String getStampFile(ICertInfo certinfo);
	
    public BufferedImage getSeal() ;

    public float getSealX();

    public float getSealY();

}
