/*
 * Signs a PDF held in memory. The bytes may first be stamped and converted to PDF/A, then
 * watermarked and re-encrypted. The result is opened in a signature stamper, where bookmarks may
 * be removed, a comment annotation and a hidden serialized stamp-info field are added, and the
 * seal appearance is placed. The signed byte ranges are hashed with the configured digest and
 * signed either locally by MakeSignature or by the remote signature object. The resulting bytes
 * are written into the signature contents when the appearance is closed. Each intermediate
 * document is reopened from a byte array with the owner password's bytes, and the stream overloads
 * buffer their input and delegate to the ByteArrayOutputStream overload.
 */
package com.garrara.pdfutils.Sign;

import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessable;
import com.garrara.pdfutils.CertInfo;
import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.pdfutils.Sign.Interface.ISignPdf;
import com.garrara.pdfutils.Sign.security.MakeSignature;
import com.garrara.pdfutils.Stamp;
import com.garrara.pdfutils.StampInfo;
import com.garrara.pdfutils.Watermark;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfAnnotation;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfString;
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
import java.net.MalformedURLException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SignPdf implements ISignPdf {
	private static final Log log = LogFactory.getLog(SignPdf.class);
	/**
	 * Reserved signature size in bytes, passed to InsertSignStamp, MakeSignature and the remote
	 * signer and written into the transfer data; it also sizes CMSProcessableRange's copy buffer.
	 */
	private final int contentEstimated = 8192 ;
	@Override
	public void Sign(InputStream in, OutputStream outputStream,
			ICertInfo certInfo) throws Exception {
		// Delegates with no bookmark removal (false, null).
		Sign(in,outputStream,certInfo,false,null);
	}

	@Override
	public void Sign(InputStream in, OutputStream outputStream,
			ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		// Copies in 4096-byte chunks until read returns -1; a zero-length read just loops again.
		// The caller's stream is closed afterwards.
		while((bytesRead = in.read(buffer,0,buffer.length)) >= 0) {
			baos.write(buffer, 0, bytesRead);
		}
		baos.flush();
		baos.close();
		in.close();
		// Continues with the fully buffered bytes.
		Sign(baos,outputStream,certInfo,removeBookMarkAll,startWith);
	}

	@Override
	public void Sign(ByteArrayOutputStream in, OutputStream outputStream,
			ICertInfo certInfo) throws Exception {
		Sign(in,outputStream,certInfo,false,null);
	}
	@Override
	public void Sign(ByteArrayOutputStream in, OutputStream outputStream,ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception
	{
		try {
			long startTime0 = System.currentTimeMillis();
			long startTime = System.currentTimeMillis();
			long endTime = -1L;
			// Only forwarded to InsertSignStamp.
			boolean detached = certInfo.isDetached(); 
			// 지정한 인증서로 인증서 체인을 구성한다.
			Certificate[] chain = new Certificate[1];
		    // The chain holds just the signing certificate, with no intermediates.
		    chain[0] = certInfo.getCertificate();
		    PdfReader reader = null;
		    // Four paths: plain read, PDF/A only, stamp only, or stamp then PDF/A, so that the
		    // conversion sees the stamped output.
		    if (certInfo.getStampMark() == null) {
		    	if (certInfo.getConvertPDFA() == null)
		    		reader = new PdfReader(in.toByteArray(),certInfo.getOwnerPassword().getBytes());
		    	else {
					ByteArrayOutputStream oo = new ByteArrayOutputStream();
					certInfo.getConvertPDFA().convertPDFA(in,oo,certInfo.getPDFA_Type()); 
					oo.flush();
					oo.close();
					reader = new PdfReader(oo.toByteArray(),certInfo.getOwnerPassword().getBytes());
		    	}
		    } else {
		    	if (certInfo.getConvertPDFA() == null)	{
					ByteArrayOutputStream oo = new ByteArrayOutputStream();
					certInfo.getStampMark().drawStampMark(in,oo);
		    		reader = new PdfReader(oo.toByteArray(),certInfo.getOwnerPassword().getBytes());
		    	}
		    	else {
					ByteArrayOutputStream oo = new ByteArrayOutputStream();
					ByteArrayOutputStream o2 = new ByteArrayOutputStream();
					certInfo.getStampMark().drawStampMark(in,oo);
					certInfo.getConvertPDFA().convertPDFA(oo,o2,certInfo.getPDFA_Type()); 
					reader = new PdfReader(o2.toByteArray(),certInfo.getOwnerPassword().getBytes());
		    	}
		    }
		    // Each stage is timed by resetting startTime and logging the elapsed milliseconds as
		    // seconds at debug level.
		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  기초작업 소요시간(초.0f) : " +endTime/1000f+"초");
			startTime = System.currentTimeMillis();
			/// 워터마크 정보 설정
			String wm = certInfo.getWatermark();
			// A null or empty watermark skips this stage.
			if (wm != null && !wm.equalsIgnoreCase("")) {
				try {
					reader = Watermark.InsertWatermark(reader,certInfo.getUserPassword(),wm,certInfo.getWatermarkTrasparancy());
				} catch (Exception ex) {
					throw new Exception("워터마크 삽입 오류",ex);
				}
			}

			endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  워터마크 삽입 소요시간(초.0f) : " +endTime/1000f+"초");

			startTime = System.currentTimeMillis();

            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                // Encryption writes into a fresh buffer, and the reader is reopened from it so
                // that later stages work on the encrypted document.
                RXPdfEncryptor.encrypt(reader,
                        data,
                        certInfo.getPdfPermision(),
                        certInfo.getPdfEncryption(),
                        certInfo.getUserPassword(), certInfo.getOwnerPassword());
                reader = new PdfReader(data.toByteArray(),certInfo.getOwnerPassword().getBytes());
            } catch (Exception e) {
                throw new Exception("[PDF 보안 설정 오류]",e);
            }
		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  보안설정 소요시간(초.0f) : " +endTime/1000f+"초");

			startTime = System.currentTimeMillis();
	    	// Version '\0' keeps the source PDF version and a null temp file keeps the output in
	    	// memory; append mode, which writes an incremental update preserving earlier
	    	// revisions, is on only when isMultiSign() is false.
	    	PdfStamper stamper = PdfStamper.createSignature(reader, outputStream, '\0', null,!certInfo.isMultiSign());

		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  PDF Stamper 생성 소요시간(초.0f) : " +endTime/1000f+"초");
		    startTime = System.currentTimeMillis();
			
		    // When shown, ts has the form "yyyy/MM/dd|HH:mm:ss|<short zone name>", otherwise it
		    // stays empty; both the annotation and the stamp receive it.
		    boolean dispTimeStamp = certInfo.isDisplayTimeStamp();
		    String ts = "";
		    if (dispTimeStamp)
		    	ts = DateTime.getDateTime("yyyy/MM/dd|HH:mm:ss") +"|"+TimeZone.getDefault().getDisplayName(false,TimeZone.SHORT);
		    
		    // bookmark 제거

		    if (removeBookMarkAll)
		    	RemoveBookmark.removeBookmarkAll(stamper);
		    else if (startWith != null && !"".equals(startWith))
		    	RemoveBookmark.removeBookmark(stamper,reader,startWith);
		    
		    // Annotation 설정
			setAnnotation(stamper, certInfo, ts);

		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  어노테이션 생성 소요시간(초.0f) : " +endTime/1000f+"초");
			
			startTime = System.currentTimeMillis();
			// Obtained before the stamp is inserted because InsertSignStamp configures this
			// appearance.
			PdfSignatureAppearance sap = stamper.getSignatureAppearance();
		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  PDF SIgnature Appearance 생성 소요시간(초.0f) : " +endTime/1000f+"초");

		    startTime = System.currentTimeMillis();
		    // StampInfo에 PDF 보안정보를 기록한다.
		    setStampInfo(stamper, certInfo);

		    // 인영마크를 삽입한다.
			Stamp s = new Stamp();
			// Placement uses only page 1's size and rotation. The seal and its coordinates are
			// copied back onto certInfo so the caller can read them after signing.
			s.InsertSignStamp(sap,certInfo,chain,contentEstimated,reader.getPageSize(1),reader.getPageRotation(1),ts,detached);
			certInfo.setSeal(s.getSeal());
			certInfo.setSealX(s.getSealX());
			certInfo.setSealY(s.getSealY());

		    endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  인영마크 삽입 및 PDF 문서 서명 필드 생성 소요시간(초.0f) : " +endTime/1000f+"초");

		    startTime = System.currentTimeMillis();
			
			// Streams the document bytes covered by the signature's byte range, which is what gets
			// hashed.
			InputStream data = sap.getRangeStream();
			// A fresh CertInfo carries only the signing-related settings to the signer instead of
			// the whole request.
			ICertInfo sCertInfo = new CertInfo();
			sCertInfo.setTsaClient(certInfo.getTsaClient());
			if (certInfo.getPdfSignCertUtil() != null)
				sCertInfo.setPdfSignCertUtil(certInfo.getPdfSignCertUtil());
			sCertInfo.setExternalSignature(certInfo.getExternalSignature());
			sCertInfo.setDigestAlgorithm(certInfo.getDigestAlgorithm());
			sCertInfo.setThirdPartyTSAClient(certInfo.getThirdPartyTSAClient());
			sCertInfo.setSignCertUtil(certInfo.getSignCertUtil());
			sCertInfo.setKmCertUtil(certInfo.getKmCertUtil());
			sCertInfo.setReturnValues(certInfo.getReturnValues());

		    ExternalDigest externalDigest = new BouncyCastleDigest();
		    // The digest algorithm name is resolved through the BouncyCastle digest factory, and
		    // the hash covers the whole range stream.
		    byte hash [] = DigestAlgorithms.digest(data, externalDigest.getMessageDigest(certInfo.getDigestAlgorithm()));
		    byte paddedSig [] = null;
		    IRemoteSignature remoteSignature = certInfo.getRemoteSignature();
		    // Local signing returns the padded signature. Only this path copies the signer's
		    // return values back to certInfo.
		    if (remoteSignature == null)		
		    {
				MakeSignature makeSignature = new MakeSignature();				
				paddedSig = makeSignature.signDetached(hash, sCertInfo,contentEstimated);
				certInfo.setReturnValues(sCertInfo.getReturnValues());
		    }
			else
			{
				// Records the remote signer's class name among sCertInfo's return values.
				sCertInfo.setReturnValue("RemoteSignature", remoteSignature.getClass().getSimpleName());
				IDataTransfer transferData = certInfo.getTransferData();

				// The remote path cannot proceed without a transfer object to carry the hash.
				if (transferData == null)
					throw new Exception("전송할 데이터(TransferData)가 설정되어 있지않습니다.");	

				transferData.setDigestAlgorithm(certInfo.getDigestAlgorithm());
				transferData.setContentEstimated(contentEstimated);

				IDataTransfer receive = null;
				transferData.setData(hash);
				// In local test mode the signer also receives sCertInfo; otherwise it gets only
				// the transfer data.
				if (certInfo.isLocalTest())
					receive = remoteSignature.sign(sCertInfo,transferData,contentEstimated);
				else
					receive = remoteSignature.sign(transferData,contentEstimated);
				// Any result other than "OK" (case-insensitive) is thrown, with the result text as
				// the message.
				if (!receive.getResult().equalsIgnoreCase("OK"))
					throw new Exception(receive.getResult());
				paddedSig = receive.getData();
			}

			endTime = System.currentTimeMillis()-startTime;
		    if (log.isDebugEnabled())
				log.debug("##  전자서명 적용 소요시간(초.0f) : " +endTime/1000f+"초");

		    PdfDictionary dic2 = new PdfDictionary();
		    
		    // Written as a hex string into /Contents. Closing the appearance fills the reserved
		    // space and finishes writing to outputStream.
		    dic2.put(PdfName.CONTENTS, new PdfString(paddedSig).setHexWriting(true));
		    sap.close(dic2);

			endTime = System.currentTimeMillis()-startTime0;
		    if (log.isDebugEnabled())
		    	log.debug("##  전체 소요시간(초.0f) : " +endTime/1000f+"초\n");
		}
		catch(CertStoreException ex) {
		      // Checked library exceptions are wrapped with a short label; the messages thrown
		      // inside the try pass through unchanged.
		      throw new Exception("Cert Store Exception",ex);
		} catch (CMSException ex) {
		      throw new Exception("CMS Exception",ex);
		} catch (InvalidAlgorithmParameterException ex) {
		      throw new Exception("Invalid Algorithm Parameter Exception",ex);
		} catch (NoSuchProviderException ex) {
		      throw new Exception("No SuchProvider Exception",ex);
		} catch (NoSuchAlgorithmException ex) {
		      throw new Exception("No Such Algorithm Exception",ex);						
		} catch (DocumentException ex) {
		      throw new Exception("Document Exception",ex);			
		} catch (MalformedURLException ex) {
		      throw new Exception("Malformed URL Exception",ex);			
		} catch (IOException ex) {
		      throw new Exception("IO Exception",ex);			
		}
	}

	/**
	 * Adds a text annotation on page 1 with a zero-size rectangle, open on display. When ts is
	 * set, its pipes become spaces and it is appended after a blank line, so
	 * "yyyy/MM/dd|HH:mm:ss|Z" reads "yyyy/MM/dd HH:mm:ss Z". No annotation is added if the title
	 * or the final comment is empty.
	 */
	private void setAnnotation(PdfStamper stamper, ICertInfo certInfo, String ts) {
		String title = certInfo.getCommentTitle();
		String comment = certInfo.getComments();
		if (!ts.equalsIgnoreCase("")) {
			ts = StringUtils.replaceAll(ts, "|", " ");
			comment += "\n\n전자서명 시각: "+ts;
		}
		if (title.equalsIgnoreCase("") || comment.equalsIgnoreCase(""))
			return;

		PdfAnnotation anno = PdfAnnotation.createText(stamper.getWriter(), new Rectangle(0,0,0,0), title, comment, true, "Comment");
		stamper.addAnnotation(anno, 1);
	}

	/**
	 * Presents the appearance's range stream as CMS content by copying it in
	 * contentEstimated-sized (8192-byte) chunks; getContent returns the appearance itself.
	 */
	class CMSProcessableRange implements CMSProcessable {
		private PdfSignatureAppearance sap;
		private byte buf[] = new byte[contentEstimated];
		public CMSProcessableRange(PdfSignatureAppearance sap) {
			this.sap = sap;
		}
		@Override
		public void write(OutputStream outputStream) throws IOException,CMSException {
			InputStream s = sap.getRangeStream();
			int read = 0;
			// Stops on the first read that returns 0 or -1.
			while ((read = s.read(buf,0,buf.length)) > 0 ) {
				outputStream.write(buf,0,read);
			}
		}
		@Override
		public Object getContent() {
			return sap;
		}
	}

	/**
	 * Runs only when a timestamp organ is set. It serializes a StampInfo, which includes the
	 * encryption, permission and user-password settings, to Base64. That text is placed in a
	 * hidden text field named "cab_stamp" on page 1 at the fixed rectangle (40,710)-(200,726).
	 */
	private void setStampInfo(PdfStamper stamper, ICertInfo certInfo) {
	    // Stamp 정보를 임베딩한다.
	    if (!certInfo.getTimeStampOrgan().equalsIgnoreCase("")) {
		    StampInfo sinfo = new StampInfo();
		    sinfo.setFont(certInfo.getFont());
		    sinfo.setFontColor(certInfo.getColor());
		    sinfo.setRotate(certInfo.getRotate());
		    sinfo.setStampOrgan(certInfo.getTimeStampOrgan());
		    sinfo.setMultiLine(certInfo.isMultiline());
		    // Stamp type is fixed at 1.
		    sinfo.setStampType(1);			    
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
			    String ssinfo = objSerializer.ObjectToBase64(sinfo);
			    Rectangle rect1 = new Rectangle(40,710,200,726);
			    TextField textfield = new TextField(stamper.getWriter(),rect1,"cab_stamp");
			    textfield.setText(ssinfo);
			    textfield.setFieldName("cab_stamp");
			    textfield.setVisibility(TextField.HIDDEN);
			    stamper.addAnnotation(textfield.getTextField(),1);
		    } catch(Exception ex) {
		    	// A failure is only printed, and signing continues without the field.
		    	ex.printStackTrace();
		    }
	    }
	}
}
