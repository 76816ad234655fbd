/*
 * Declares the settings that the signing interfaces in this package take as one object: the
 * signer's key, certificate and digest and signature algorithms; signature fields such as reason,
 * location, contact and name; the look and placement of a visible seal; time-stamp sources;
 * watermark and shadow-mark data; PDF/A, encryption and permission values; and a string-to-string
 * map of return values. ISignPdf, ISignPdfServlet, ITimestampOCSP, ITimestampOCSPServlet, IStamp
 * and ITsaTime all receive it, as does one IRemoteSignature overload. The interface fixes no call
 * order, so defaults and whether paired accessors share storage are up to the implementation.
 */
package com.garrara.pdfutils.Sign.Interface;

import com.garrara.pdfutils.ConvertPDFA;
import com.garrara.pdfutils.ShadowMark;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.security.TSAClient;
import com.garrara.pdfutils.Sign.security.TSATransfer;
import com.garrara.pdfutils.StampMark;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.garrara.tsa.server.sign.IDataTransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public interface ICertInfo {

	/**
	 * Takes a SignCertUtil, as do setPdfSignCertUtil, setSignCertUtil and setKmCertUtil; which of
	 * these slots it fills is up to the implementation.
	 */
	void CertInfo(SignCertUtil pdfSignCertUtil);

	void setPdfSignCertUtil(SignCertUtil pdfSignCertUtil);

	SignCertUtil getPdfSignCertUtil();

	/**
	 * Read-only here, unlike the name form from getDigestAlgorithm, which has a setter.
	 */
	String getDigestAlgorithmOID();

	/**
	 * No setter is declared, so an implementation must fill the certificate through some other
	 * member.
	 */
	X509Certificate getCertificate();

	String getLocation();

	void setDefaultTimeStamp(int defaultT);

	void setLocation(String location);

	String getReason();

	void setReason(String reason);

	String getSignatureName();

	void setSignatureName(String signatureName);

	/**
	 * There are two position getters and two setters, getPossition with setPosition and getPos
	 * with setPos; the interface does not tie them to one value.
	 */
	int getPossition();

	int getPos();

	void setPosition(int position);

	void setPos(int pos);

	PrivateKey getPrivatekey();

	void setPrivatekey(PrivateKey privatekey);

	String getSealImage();

	void setSealImage(String sealImage);

	int getPDFA_Type();

	void setPDFA_Type(int pDFA_Type);

	String getDigestAlgorithm();

	void setDigestAlgorithm(String digestAlgorithm);

	String getSignatureAlgorithm();

	void setSignatureAlgorithm(String signatureAlgorithm);

	String getSignerContact();

	void setSignerContact(String signerContact);

	int getCertificationLevel();

	void setCertificationLevel(int certificationLevel);

	void setRootCert(String rootCert);

	String getRootCert();

	/**
	 * There are two TSAClient accessor pairs, TsaClient and Tsc; whether they share one client is
	 * left to the implementation.
	 */
	TSAClient getTsaClient();

	void setTsaClient(TSAClient tsaClient);

	void setTsc(TSAClient tsc);

	TSAClient getTsc();

	/**
	 * Typed Object, so readers must cast to whatever client type the implementation stores.
	 */
	Object getThirdPartyTSAClient();

	void setThirdPartyTSAClient(Object thirdPartyTSAClient);

	boolean isDisplayTimeStamp();

	void setDisplayTimeStamp(boolean displayTimeStamp);

	float getScalefactor();

	void setScalefactor(float scalefactor);

	float getRotate();

	void setRotate(float rotate);

	Font getFont();

	void setFont(Font font);

	int getHGap();

	void setHGap(int h);

	int getVGap();

	void setVGap(int v);

	int getTop();

	void setTop(int top);

	int getLeft();

	void setLeft(int left);

	float getSignatureLeft();

	void setSignatureLeft(float signatureLeft);

	float getSignatureTop();

	void setSignatureTop(float signatureTop);

	Color getColor();

	void setColor(Color color);

	String getTimeStampPath();

	void setTimeStampPath(String timeStampPath);

	byte[] getPaddedSig();

	void setPaddedSig(byte[] paddedSig);

	boolean isDetached();

	void setDetached(boolean detached);

	SignCertUtil getSignCertUtil();

	void setSignCertUtil(SignCertUtil signCertUtil);

	void setKmCertUtil(SignCertUtil kmCertUtil);

	SignCertUtil getKmCertUtil();

	boolean isMultiline();

	void setMultiline(boolean multiline);

	String getCommentTitle();

	void setCommentTitle(String commentTitle);

	String getComments();

	void setComments(String comments);

	String getTimeStampOrgan();

	void setTimeStampOrgan(String timeStampOrgan);

	StampMark getStampMark();

	void setStampMark(StampMark stampMark);

	ConvertPDFA getConvertPDFA();

	void setConvertPDFA(ConvertPDFA convertPDFA);

	boolean isCircleType();

	void setCircleType(boolean circleType);

	String getOwnerPassword();

	void setOwnerPassword(String ownerPassword);

	String getUserPassword();

	void setUserPassword(String userPassword);

	String getCompanyCode();

	void setCompanyCode(String companyCode);

	String getWatermark();

	void setWatermark(String watermark);

	byte[] getScreenWatermark();

	void setScreenWatermark(byte[] screenWatermark);

	byte[] getPrintWatermark();

	void setPrintWatermark(byte[] printWatermark);

	/**
	 * Shadow marks exist both as raw bytes numbered 2 to 4 and as the ShadowMark object further
	 * down.
	 */
	byte[] getShadowMark2();

	void setShadowMark2(byte[] shadowMark2);

	byte[] getShadowMark3();

	void setShadowMark3(byte[] shadowMark3);

	byte[] getShadowMark4();

	void setShadowMark4(byte[] shadowMark4);

	ShadowMark getShadowMark();

	void setShadowMark(ShadowMark shadowMark);

	/**
	 * getReturnValue and setReturnValue further down address single entries of the same kind of
	 * map.
	 */
	HashMap<String, String> getReturnValues();

	void setReturnValues(HashMap<String, String> returnValues);

	String getReturnValue(String key);

	void setReturnValue(String key, String value);
	
	/**
	 * The seal image can be given as a String through setSealImage or as bytes here.
	 */
	byte[] getSealImageByte();

	void setSealImageByte(byte[] sealImage);

	boolean isMultiSign();

	void setMultiSign(boolean multiSign);

	ExternalSignature getExternalSignature();

	void setExternalSignature(ExternalSignature externalSignature);

	/**
	 * Typed with ITsaTime, which is itself deprecated.
	 */
	@Deprecated
	ITsaTime getTsaTime();

	@Deprecated
	void setTsaTime(ITsaTime tsaTime);
	
	/**
	 * HttpSignature in this package is one implementation of IRemoteSignature.
	 */
	public IRemoteSignature getRemoteSignature();

	public void setRemoteSignature(IRemoteSignature remoteSignature) ;
	
	/**
	 * This is the same IDataTransfer type that HttpSignature sends to its server and reads back.
	 */
	public IDataTransfer getTransferData();

	public void setTransferData(IDataTransfer transferData);
	
	public boolean isLocalTest();
	
	public void setLocalTest(boolean localtest);
	
	public TSATransfer getTsaTransfer();
	
	public void setTsaTransfer(TSATransfer tsatransfer);
	
	public String getSocketServer();
	
	public void setSocketServer(String socketServer) ;
	
	public int getSocketPort();
	
	public void setSocketPort(int socketPort);
	
	public void setWatermarkTrasparancy(float trasparancy);
	
	public float getWatermarkTrasparancy();
	
    public int getPdfPermision() ;

    public void setPdfPermision(int pdfPermision) ;
	
    public int getPdfEncryption() ;

    public void setPdfEncryption(int pdfEncryption) ;
    
    /**
     * These seal accessors match IStamp's getSeal, getSealX and getSealY.
     */
    public BufferedImage getSeal();
      

    public void setSeal(BufferedImage seal) ;

    public float getSealX() ;



    public void setSealX(float SealX) ;

    public float getSealY() ;

    public void setSealY(float SealY) ;
    
    public int getStampVersion();
    
    public void setStampVersion(int version);

}
