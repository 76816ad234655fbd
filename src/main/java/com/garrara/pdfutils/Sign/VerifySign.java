/*
 * Reads PDF signatures and timestamp tokens back. Both Verify overloads open the document with a
 * fixed owner password and return one SignerInfo per signature field, carrying iText's PKCS#7
 * object and the revision position. extractRevision copies the bytes a named signature covers to a
 * file. verifyTimeStamp checks a Base64 timestamp response against its request.
 */
package com.garrara.pdfutils.Sign;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.tsp.TimeStampRequest;
import org.spongycastle.tsp.TimeStampResponse;
import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.garrara.utils.Base64Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * PDF 서명 검증
 */
public class VerifySign {

	/**
	 * PDF 파일의 서명을 검증하여 서명 정보 목록을 반환한다.
	 * @param fs PDF 파일 경로
	 * @param withSC SpongyCastle Provider 등록 여부
	 * @return 서명 정보(SignerInfo) 목록
	 * @throws IOException
	 * @throws ParseException
	 * @throws java.security.NoSuchAlgorithmException
	 * @throws Exception
	 */
	public static List Verify(String fs, boolean withSC) throws IOException, ParseException, NoSuchAlgorithmException, Exception {
		
		// Security.addProvider ignores a provider name that is already installed, so repeated
		// calls do not stack providers.
		if(withSC) {
			Security.addProvider(new BouncyCastleProvider());
		}
		List list = new ArrayList();
		// Uses the default owner password that signing applies (CertInfo's "garrara").
		PdfReader reader = new PdfReader(fs, "garrara".getBytes());
		try {
			AcroFields af = reader.getAcroFields();
			ArrayList<String> names = af.getSignatureNames();
			// The list follows the order of the signature names, and a document without signatures
			// yields an empty list.
			for (int i = 0; i < names.size(); ++i) {

				SignerInfo info = new SignerInfo();
				String name = names.get(i);
				// verifySignature only builds the PKCS#7 object; whether the signature holds is
				// read from it later through SignerInfo.
				PdfPKCS7 pk = af.verifySignature(name);
				info.setPk(pk);
				info.setSignatureName(name);
				// For example, the first of two signed revisions gives "1 / 2".
				info.setDocumentRevision(af.getRevision(name) + " / " + af.getTotalRevisions());
				list.add(info);
				
			}
		} finally {
			// The reader is closed even when verification throws.
			reader.close();
		}
		return list;
	}
	
	public static List Verify(byte[] data, boolean withSC) throws IOException, ParseException, NoSuchAlgorithmException, Exception {
		
		if(withSC) {
			Security.addProvider(new BouncyCastleProvider());
		}
		List list = new ArrayList();
		// Same steps as the path overload, but the reader is not closed when an exception occurs.
		PdfReader reader = new PdfReader(data, "garrara".getBytes());
		
		AcroFields af = reader.getAcroFields();
		ArrayList<String> names = af.getSignatureNames();
		for (int i = 0; i < names.size(); ++i) {

			SignerInfo info = new SignerInfo();
			String name = names.get(i);
			PdfPKCS7 pk = af.verifySignature(name);
			info.setPk(pk);
			info.setSignatureName(name);
			info.setDocumentRevision(af.getRevision(name) + " / " + af.getTotalRevisions());
			list.add(info);
			
		}
		reader.close();
		return list;
	}
	
	
	public static void extractRevision(String infs, String ofs, String SignatureName) throws IOException {
		// Opened without a password, unlike Verify.
		PdfReader reader = new PdfReader(infs);
		FileOutputStream os = null;
		InputStream ip = null;
		try {
			AcroFields af = reader.getAcroFields();
			
			os = new FileOutputStream(ofs);

			byte[] bb = new byte[1028];
			ip = af.extractRevision(SignatureName);
			int n = 0;
			// Copies until read returns end of stream (-1); the buffer size only sets the chunk
			// size.
			while ((n = ip.read(bb)) > 0)
				os.write(bb, 0, n);
		} finally {
			if (os != null) os.close();
			if (ip != null) ip.close();
			reader.close();
		}
	}
	
	public static boolean verifyTimeStamp(String req, String res) throws Exception {
		try {
			byte[] requestByte = Base64Util.decode(req.getBytes());
			byte[] responseByte = Base64Util.decode(res.getBytes());
			TimeStampRequest request = new TimeStampRequest(requestByte);
			TimeStampResponse response = new TimeStampResponse(responseByte);
			// validate throws when the response does not match the request, so the method either
			// returns true or throws and never returns false.
			response.validate(request);
			return true;
		}
		catch(Exception ex) {
			throw new Exception(ex);
		}
	}
}
