/*
 * Signs a PDF held in memory and writes the signed result to an output stream, and exposes both as
 * a stream-based and a byte-buffer-based signer. The input passes through optional stamp-mark
 * drawing and PDF/A conversion, then an optional watermark, then re-encryption, and only then into
 * an incremental signature stamper. A comment annotation and a hidden serialized stamp-info field
 * are added to page 1 before the visible stamp reserves the signature space. The signed byte
 * ranges are hashed with SHA-256 and signed locally or by a remote signer. The padded signature is
 * then written into the reserved Contents entry.
 */
package com.garrara.pdfutils.Sign;

import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.pdfutils.Sign.Interface.ITimestampOCSP;
import com.garrara.pdfutils.Sign.security.MakeSignature;
import com.garrara.pdfutils.Stamp;
import com.garrara.pdfutils.StampInfo;
import com.garrara.pdfutils.Watermark;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfEncryptor;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.TextField;
import com.itextpdf.text.pdf.security.DigestAlgorithms;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.garrara.tsa.server.sign.IDataTransfer;
import com.garrara.utils.DateTime;
import com.garrara.utils.StringUtils;
import com.garrara.utils.objSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TimestampOCSP implements ITimestampOCSP {

	private static final Log log = LogFactory.getLog(TimestampOCSP.class);
	/**
	 * Reserved size handed to the stamp and to the signer for every call unless the certificate
	 * info carries transfer data; the setter changes it for all later calls on this instance.
	 */
	private int contentEstimated = 12384;
	
	public void setContentEstimated(int contentEstimated) {
		this.contentEstimated = contentEstimated;
	}
	
	@Override
	public void Sign(InputStream in, OutputStream out, ICertInfo certInfo) throws Exception {
		
		// Keeps all bookmarks.
		Sign(in, out, certInfo, false, null);
		
	}
	
	@Override
	public void Sign(InputStream in, OutputStream out, ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {
		// Buffers the whole input in memory because the byte-buffer overload needs it as a
		// ByteArrayOutputStream; the caller's stream is closed here.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
			baos.write(buffer, 0, bytesRead);
		}
		baos.flush();
		baos.close();
		in.close();
		
		Sign(baos, out, certInfo, removeBookMarkAll, startWith);		
		
	}

	@Override
	public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream out, ICertInfo certInfo) throws Exception {
		Sign(pdfByteArrayOutputStream, out, certInfo, false, null);
	}

	@Override
	public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream out, ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {


		try {
			long startTime0 = System.currentTimeMillis();
			long startTime = System.currentTimeMillis();
			long endTime = -1;
			int contentEstimated = this.contentEstimated;

			// The chain passed to the stamp holds only the signer certificate, with no
			// intermediates.
			Certificate[] chain = new Certificate[1];
			chain[0] = certInfo.getCertificate();

            PdfReader reader = null;
            
            // Four cases: neither step, PDF/A only, stamp mark only, or both; when both are set
            // the mark is drawn first and the marked document is converted. Every branch needs a
            // non-null owner password to open the result.
            if(certInfo.getStampMark() == null){
				// 사인마크 삽입을 하지 않는 경우
            	if(certInfo.getConvertPDFA() == null){
            		reader = new PdfReader(pdfByteArrayOutputStream.toByteArray(), certInfo.getOwnerPassword().getBytes());
            	}else{
            		ByteArrayOutputStream oo = new ByteArrayOutputStream();
            		certInfo.getConvertPDFA().convertPDFA(pdfByteArrayOutputStream, oo, certInfo.getPDFA_Type());
            		oo.flush();
            		oo.close();
            		reader = new PdfReader(oo.toByteArray(), certInfo.getOwnerPassword().getBytes());
            	}
            }else{
				// 사인마크를 삽입하는 경우
            	if(certInfo.getConvertPDFA() == null){
            		ByteArrayOutputStream oo = new ByteArrayOutputStream();
            		certInfo.getStampMark().drawStampMark(pdfByteArrayOutputStream, oo);
            		reader = new PdfReader(oo.toByteArray(), certInfo.getOwnerPassword().getBytes());
            	}else{
            		ByteArrayOutputStream oo = new ByteArrayOutputStream();
            		ByteArrayOutputStream pdfaOut = new ByteArrayOutputStream();
            		certInfo.getStampMark().drawStampMark(pdfByteArrayOutputStream, oo);
            		certInfo.getConvertPDFA().convertPDFA(oo, pdfaOut, certInfo.getPDFA_Type());
            		reader = new PdfReader(pdfaOut.toByteArray(), certInfo.getOwnerPassword().getBytes());
            	}            		
            }
            
            endTime = System.currentTimeMillis()-startTime;
    		log.debug("##  기초작업 소요시간(초.0f) : "+endTime/1000f+"초");
    		
    		startTime = System.currentTimeMillis();

			String wm = certInfo.getWatermark();
			if(wm != null && !wm.equalsIgnoreCase("")){
				try {
					reader = Watermark.InsertWatermark(reader, certInfo.getUserPassword(), wm, certInfo.getWatermarkTrasparancy());
				} catch (Exception ex) {
					throw new Exception("워터마크 삽입 오류", ex);
				}				
			}
			
			
			// An empty or null user password becomes null, so the encrypted output needs no
			// password to open.
			byte[] userPassword = (certInfo.getUserPassword() == null || certInfo.getUserPassword().equalsIgnoreCase("")) ?  null : certInfo.getUserPassword().getBytes();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();				
				
				// The document is re-encrypted with the caller's owner password and reopened with
				// the same bytes, so the later steps have owner rights. VerifySign opens signed
				// files with the default one, "garrara".
				PdfEncryptor.encrypt(reader, data, userPassword, certInfo.getOwnerPassword().getBytes(), PdfWriter.ALLOW_PRINTING, true);
				reader = new PdfReader(data.toByteArray(), certInfo.getOwnerPassword().getBytes());
			} catch (Exception e) {
				throw new Exception("[PDF 보안 설정 오류]", e);
			}
			
			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  워터마크 삽입 소요시간(초.0f) : "+endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			// With '\0' the PDF version is kept, with a null temp file the work stays in memory,
			// and with append true earlier revisions and their signatures stay intact.
			PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);

			// Removing all bookmarks takes precedence; the prefix is used only when
			// removeBookMarkAll is false and the prefix is non-empty.
			if(removeBookMarkAll){
				RemoveBookmark.removeBookmarkAll(stamper);	
			}else{
				if(startWith != null && !"".equals(startWith)){
					RemoveBookmark.removeBookmark(stamper, reader, startWith);
				}
			}
			
			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  PDF Stamper 생성 소요시간(초.0f) : "+endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			boolean dispTimeStamp = certInfo.isDisplayTimeStamp();		// 표시되는 타임스탬프 여부
			String ts = "";
			// The visible time is date, time and the default zone's short name, separated by "|";
			// setAnnotation replaces those separators with spaces, and the stamp receives the raw
			// form.
			if(dispTimeStamp){
				ts = DateTime.getDateTime("yyyy/MM/dd|HH:mm:ss")+"|"+TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
			}			
			// An empty ts adds no signing time to the annotation.
			setAnnotation(stamper, certInfo, ts);	
			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  어노테이션 생성 소요시간(초.0f) : "+endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			PdfSignatureAppearance sap = stamper.getSignatureAppearance();

			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  PDF SIgnature Appearance 생성 소요시간(초.0f) : "+endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			
			// The hidden stamp-info field is added before InsertStamp creates the signature field,
			// so it becomes part of the signed revision.
			setStampInfo(stamper, certInfo);

			Stamp s = new Stamp();
			if(certInfo.getTransferData()!=null){
				// The transfer data's size holds for this call only.
				contentEstimated = certInfo.getTransferData().getContentEstimated();
			}
			// Only page 1's size and rotation are used for placing the stamp, so the document must
			// have at least one page.
			s.InsertStamp(sap, certInfo, chain, contentEstimated, reader.getPageSize(1), reader.getPageRotation(1), ts);
			certInfo.setSeal(s.getSeal());
			certInfo.setSealX(s.getSealX());
			certInfo.setSealY(s.getSealY());
			
			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  인영마크 삽입 및 PDF 문서 서명 필드 생성 소요시간(초.0f) : "+endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			
			
			// The range stream covers the signed bytes outside the reserved Contents area; it is
			// only usable once InsertStamp has prepared the signature field.
			InputStream data = sap.getRangeStream();
			// A fresh info object carries only the signing, timestamp and return-value settings to
			// the signer, so the document settings are not passed along.
			ICertInfo sCertInfo = new CertInfo();
			sCertInfo.setTsaClient(certInfo.getTsaClient());
			sCertInfo.setTsaTransfer(certInfo.getTsaTransfer());
			if(certInfo.getPdfSignCertUtil()!=null){
				sCertInfo.setPdfSignCertUtil(certInfo.getPdfSignCertUtil());
			}
			sCertInfo.setExternalSignature(certInfo.getExternalSignature());
			sCertInfo.setDigestAlgorithm(certInfo.getDigestAlgorithm());
			sCertInfo.setThirdPartyTSAClient(certInfo.getThirdPartyTSAClient());
			sCertInfo.setSignCertUtil(certInfo.getSignCertUtil());
			sCertInfo.setKmCertUtil(certInfo.getKmCertUtil());
			sCertInfo.setReturnValues(certInfo.getReturnValues());
			ExternalDigest externalDigest = new BouncyCastleDigest();
			
			// The digest is always SHA-256 whatever digest algorithm is configured; that setting
			// is only forwarded to the signer.
			byte[] hash = DigestAlgorithms.digest(data, externalDigest.getMessageDigest("SHA256"));
			
			byte[] paddedSig = null;

			
			IRemoteSignature remoteSignature = certInfo.getRemoteSignature();
			if(remoteSignature == null){
				MakeSignature makeSignature = new MakeSignature();
				paddedSig = makeSignature.signDetached(hash, sCertInfo, contentEstimated);
			}else{
				sCertInfo.setReturnValue("RemoteSignature", remoteSignature.getClass().getSimpleName());
				IDataTransfer transferData = certInfo.getTransferData();
				if(transferData == null){
					throw new Exception("전송할 데이터(TransferData)가 설정되어 있지않습니다.");
				}
				IDataTransfer receive = null;
				transferData.setData(hash);
				// In local-test mode the remote signer also receives the copied certificate info.
				if(certInfo.isLocalTest()){
					receive = remoteSignature.sign(sCertInfo, transferData, contentEstimated);
				}else{
					receive = remoteSignature.sign(transferData, contentEstimated);
				}
				// The reply is stored before the result check, so a caller can still inspect a
				// failed reply after the exception.
				certInfo.setTransferData(receive);
				if(!receive.getResult().equalsIgnoreCase("OK")){
					throw new Exception(receive.getResult());
				}
				paddedSig = receive.getData();
			}
			// Return values collected by the signer are copied back for the caller.
			certInfo.setReturnValues(sCertInfo.getReturnValues());
			
			endTime = System.currentTimeMillis()-startTime;
			log.debug("##  타임스탬프 적용 소요시간(초.0f) : "+endTime/1000f+"초");

			PdfDictionary dic = new PdfDictionary();

			// sap.close writes these bytes as hex into the reserved space, so paddedSig must fit
			// within the reserved size.
			dic.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
			sap.close(dic);

			
			// Measured from startTime0, so it covers every step above.
			endTime = System.currentTimeMillis()-startTime0;
			log.debug("##  전체 소요시간(초.0f) : "+endTime/1000f+"초\n");
			
			
			
		} catch (SignatureException ex) {
			throw new Exception("Signature Exception", ex);
		} catch (InvalidKeyException ex) {
			throw new Exception("Invalid Key Exception", ex);
		} catch (NoSuchProviderException ex) {
			throw new Exception("No Such Provider Exception", ex);
		} catch (CertificateException ex) {
			throw new Exception("No Such Certification Exception", ex);
		} catch (NoSuchAlgorithmException ex) {
			throw new Exception("No Such Algorithm Exception", ex);
		} catch (DocumentException ex) {
			throw new Exception("Document Exception", ex);
		} catch (IOException ex) {
			throw new Exception("IO Exception", ex);
		} 		

	}
	
	/**
	 * 전자서명시각삽입자동화 가이드 주석설정
	 * */
	private void setAnnotation(PdfStamper stamper, ICertInfo certInfo, String ts){
		String title = certInfo.getCommentTitle();
		String comment = certInfo.getComments();
		
		// Once the time is appended the comment is non-empty, so only an empty title can then skip
		// the annotation.
		if(!ts.equalsIgnoreCase("")){
			ts = StringUtils.replaceAll(ts, "|", " ");
			comment = comment + "\n\n전자서명 시각: " + ts;
		}
		
		if((title.equalsIgnoreCase(""))||(comment.equalsIgnoreCase(""))){
			//Comment값이 없으면 삽입하지 않음...
			return;
		}
		// A zero-size rectangle on page 1 shows the note as an open "Comment" icon with no visible
		// area.
		PdfAnnotation anno = PdfAnnotation.createText(stamper.getWriter(), new Rectangle(0,0,0,0), title, comment, true,"Comment");
	    
		stamper.addAnnotation(anno, 1);
		
	}
	
	/**
	 * 서명 정보 삽입
	 * @param stamper PDF Stamper 객체
	 * @param certInfo 서명 정보 
	 */
	private void setStampInfo(PdfStamper stamper, ICertInfo certInfo){
		

		// Nothing is added when the time-stamp organization is empty.
		if(!certInfo.getTimeStampOrgan().equalsIgnoreCase("")){
			
			StampInfo sinfo = new StampInfo();
			
			sinfo.setFont(certInfo.getFont());
			sinfo.setFontColor(certInfo.getColor());
			sinfo.setRotate(certInfo.getRotate());
			sinfo.setStampOrgan(certInfo.getTimeStampOrgan());
			sinfo.setMultiLine(certInfo.isMultiline());
			// Marks this info as stamp type 1.
			sinfo.setStampType(1);
			sinfo.setCircleType(certInfo.isCircleType());
			sinfo.setTop(certInfo.getTop());
			sinfo.setVGap(certInfo.getVGap());
			sinfo.setCompanyCode(certInfo.getCompanyCode());
			sinfo.setScreenWatermark(certInfo.getScreenWatermark());
			sinfo.setPrintWatermark(certInfo.getPrintWatermark());
			sinfo.setShadowMark2(certInfo.getShadowMark2());
			sinfo.setShadowMark3(certInfo.getShadowMark3());
			sinfo.setShadowMark4(certInfo.getShadowMark4());
			sinfo.setShadowMark(certInfo.getShadowMark());
			sinfo.setUserPassword(certInfo.getUserPassword());
			sinfo.setPdfEncryption(certInfo.getPdfEncryption());
			sinfo.setPdfPermission(certInfo.getPdfPermision());
			sinfo.setStampVersion(certInfo.getStampVersion());

			try {
				// The StampInfo is serialized to Base64 and stored as the text of a hidden field
				// named "cab_stamp" on page 1, so it can be read back from the signed file.
				String ssinfo = objSerializer.ObjectToBase64(sinfo);
				Rectangle rect1 = new Rectangle(40, 710, 200, 726);
				
				TextField textfield = new TextField(stamper.getWriter(), rect1 , "cab_stamp");   
				textfield.setText(ssinfo);
				textfield.setFieldName("cab_stamp");
				textfield.setVisibility(TextField.HIDDEN);
				stamper.addAnnotation(textfield.getTextField(), 1);
			} catch (Exception ex) {
				// A failure here is only printed, and signing continues without the field.
				ex.printStackTrace();
			}		
		}
	}
}
