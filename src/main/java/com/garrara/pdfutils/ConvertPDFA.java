/*
 * Rewrites a PDF as a new document through iText's PdfCopy, copying every page in order and
 * setting the conformance level given by the caller, PDF version 1.4, XMP metadata and an sRGB
 * output intent, and it carries over five Info entries. The file-path overloads open streams and
 * pass them to the InputStream overload, which does the work along with the ByteArrayOutputStream
 * overload. The ICC profile is kept in a field: callers may set it before converting, and if none
 * is set, the first conversion loads a default RGB profile and reuses it for every later call on
 * the same instance.
 */
package com.garrara.pdfutils;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.ICC_Profile;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfReader;
import com.garrara.utils.DateTime;
import com.garrara.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class ConvertPDFA {
	
	private ICC_Profile icc = null;
	
	
	/**
	 * PDFA로 변환하기 위해 사용되는 ICC Profile을 등록해준다.
	 * @param icc
	 * @throws FileNotFoundException 
	 */
	public void setIccProfile(String icc) throws FileNotFoundException{
		// The file is opened and read here; a missing path throws FileNotFoundException before the
		// field is changed.
		this.icc=ICC_Profile.getInstance(new FileInputStream(icc));
	}
	
	/**
	 * PDFA로 변환하기 위해 사용되는 ICC Profile을 등록해준다.
	 * @param icc
	 */
	public void setIccProfile(ICC_Profile icc){
		this.icc=icc;
	}
	
	public void convertPDFA(String src, String dest, int PDF_Type) throws Exception{
		try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
			// IOExceptions, including a missing src or unwritable dest, are rethrown as a generic
			// Exception with the cause kept. Both files are closed either way.
			convertPDFA(in, out, PDF_Type);
		}catch (IOException ex){
			throw new Exception("IO Exception",ex);
		}
	}
	
	/**
	 * Returns the canonical path of the temp file it wrote; an IOException while creating that
	 * file or converting into it is rethrown as a generic Exception with the cause kept.
	 */
	public String convertPDFA(String src, int PDF_Type) throws Exception {
		String dest="";
		try{
			// The output is a new file named by the current time down to milliseconds and a unique
			// number, with no extension, in the JVM temp directory.
			dest = File.createTempFile(DateTime.getDateTime("yyyyMMddHHmmssSSS"), "", SystemUtils.getJavaIoTmpDir()).getCanonicalPath();
			try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dest)) {
				convertPDFA(in, out, PDF_Type);
			}
		}catch (IOException ex){
			throw new Exception("IO Exception",ex);
		}
		return dest;
	}
	
	/**
	 * Copies only Subject, Author, Keywords, Title and Creator, matched ignoring case; every other
	 * Info entry, such as Producer, is left out of the new document.
	 */
	private void writeXmp(Document document, HashMap<String, String> info){
        Iterator<String> itr = info.keySet().iterator();
        while (itr.hasNext()){
            String key = itr.next();
            String value = info.get(key);
            if (key.equalsIgnoreCase("Subject")){
                document.addSubject(value);
            }
            if (key.equalsIgnoreCase("Author")){
                document.addAuthor(value);
            }
            if (key.equalsIgnoreCase("Keywords")){
                document.addKeywords(value);
            }
            if (key.equalsIgnoreCase("Title")){
                document.addTitle(value);
            }
            if (key.equalsIgnoreCase("Creator")){
                document.addCreator(value);
            }
        }
    }
	
	public void convertPDFA(InputStream src, OutputStream out, int PDF_Type) throws Exception{
		try{
			PdfReader reader = new PdfReader(src, "OWNER_PASSWORD_PLACEHOLDER".getBytes());
			HashMap<String, String> info = reader.getInfo();
			Document document = new Document();
			PdfCopy writer = new PdfCopy(document, out);
			int numberPages = reader.getNumberOfPages();

			// Set before document.open(), as iText requires for these document-level settings.
			writer.setPDFXConformance(PDF_Type);
			writer.setPdfVersion('4');
			writer.createXmpMetadata();
			document.open();
			
			writeXmp(document,info);
			
			// Falls back to the bundled RGB profile only when no profile has been set; the loaded
			// profile stays in the field for later calls.
			if (icc == null){
				icc = ICC_ProfileData.getRGBProfile();
			}
			
			PdfImportedPage p = null;
			// iText numbers pages from 1, hence i+1; an input with N pages yields N imported pages
			// in the same order.
			for (int i=0;i<numberPages;i++){
				p = writer.getImportedPage(reader, i+1);
				writer.addPage(p);
			}
			writer.setOutputIntents("sRGB", "", "http://www.color.org", "sRGB IEC61966-2.1", icc);
			document.close();
			writer.close();
		}catch (DocumentException ex){
			throw new Exception("Document Exception", ex);
		}catch (IOException ex){
			throw new Exception("IO Exception",ex);
		}
	}
	
	public void convertPDFA(ByteArrayOutputStream src, OutputStream out, int PDF_Type) throws Exception{
		try{
			// Reads the whole buffer as a byte array; the remaining steps match the InputStream
			// overload, with a flush added before the writer is closed.
			PdfReader reader = new PdfReader(src.toByteArray(), "OWNER_PASSWORD_PLACEHOLDER".getBytes());
			HashMap<String, String> info = reader.getInfo();
			Document document = new Document();
			PdfCopy writer = new PdfCopy(document, out);
			int numberPages = reader.getNumberOfPages();

			writer.setPDFXConformance(PDF_Type);
			writer.setPdfVersion('4');
			writer.createXmpMetadata();
			document.open();
			
			writeXmp(document,info);
			
			if (icc == null){
				icc = ICC_ProfileData.getRGBProfile();
			}
			
			PdfImportedPage p = null;
			for (int i=0;i<numberPages;i++){
				p = writer.getImportedPage(reader, i+1);
				writer.addPage(p);
			}
			writer.setOutputIntents("sRGB", "", "http://www.color.org", "sRGB IEC61966-2.1", icc);
			document.close();
			writer.flush();
			writer.close();
		}catch (DocumentException ex){
			throw new Exception("Document Exception", ex);
		}catch (IOException ex){
			throw new Exception("IO Exception",ex);
		}
	}
}
