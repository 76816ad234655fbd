/*
 * Holds every setting one PDF signing run needs, as a mutable bean behind ICertInfo: the signing
 * certificate and private key, digest and signature algorithm names, the signature's reason,
 * location, position and seal image, the timestamp seal's font, gaps and offsets, watermark and
 * shadow-mark data, PDF permission and encryption values, and the clients used for timestamping
 * and remote signing. Most members are plain getters and setters over one field each, while a few
 * setters normalise or couple values. setPdfSignCertUtil fills the certificate and key and, on its
 * first call, resets the timestamp seal style, so style setters must come after it. setMultiSign
 * clears the certification level, and a string map lets extension code pass results back to the
 * caller.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IRemoteSignature;
import com.garrara.pdfutils.Sign.Interface.ITsaTime;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.pdfutils.Sign.security.TSAClient;
import com.garrara.pdfutils.Sign.security.TSATransfer;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.garrara.tsa.server.sign.IDataTransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;

public class CertInfo implements ICertInfo{

    // ** 공통 */
    private String RootCert = "";
    /**
     * Both getTsaClient/setTsaClient and getTsc/setTsc read and write this one field, so a client
     * set through either pair is seen by the other.
     */
    private TSAClient tsaClient = null;
    /**
     * Typed as Object, so any client type can be stored here; callers must cast it back to the
     * type they put in.
     */
    private Object thirdPartyTSAClient = null;

    /**
     * Set only by setPdfSignCertUtil; while it is still null, the next call there is treated as
     * the first one and triggers the default timestamp style.
     */
    private X509Certificate certificate;    // 서명용도의 인증서
	/**
	 * Filled together with certificate by setPdfSignCertUtil, but setPrivatekey can also replace
	 * it alone, and then it no longer comes from the same SignCertUtil as certificate.
	 */
	private PrivateKey privatekey;


	// 시그니쳐 관련
	private String DigestAlgorithm = "SHA-256";
	/**
	 * Stored exactly as given; unlike DigestAlgorithm it is not normalised, so it must already be
	 * in a form the signing code accepts, like the default shown.
	 */
	private String SignatureAlgorithm = "SHA256withRSA";

	private String Reason = "";
	private String Location = "";
	private String SignatureName = "";

	/**
	 * Shared by the getPos/getPossition and setPos/setPosition aliases, and reset to 0 by
	 * setDefaultTimeStamp.
	 */
	private int position = 0;
	private float SignatureLeft = 0;
	private float SignatureTop = 0;
	/**
	 * Overwritten by setDefaultTimeStamp with one of its built-in image names, so a custom seal
	 * image set before the first setPdfSignCertUtil call is lost.
	 */
	private String sealImage = "";
	/**
	 * Kept apart from sealImage; setting one of the two does not clear or change the other.
	 */
	private byte[] sealImageByte = null;
	private int PDFA_Type = 0;
	private String SignerContact = "SIGNER.EXAMPLE";

	private byte[] paddedSig = null;
	private boolean detached = true;

	/**
	 * Set by setPdfSignCertUtil; signCertUtil and kmCertUtil below are separate fields with their
	 * own setters and are not touched by it.
	 */
	private SignCertUtil pdfSignCertUtil = null;
	private SignCertUtil signCertUtil = null;
	private SignCertUtil kmCertUtil = null;

	private String TimeStampOrgan = "";
	private String CompanyCode = "";
	private String Watermark = "";

	private ShadowMark shadowMark = null;

	private byte[] ScreenWatermark = null;
	private byte[] PrintWatermark = null;
	private byte[] ShadowMark2 = null;
	private byte[] ShadowMark3 = null;
	private byte[] ShadowMark4 = null;

	/**
	 * Starts at 1 and changes only through setStampVersion.
	 */
	private int stampVersion = 1;

	// 원격서명용
	private ExternalSignature externalSignature = null;
	private IRemoteSignature remoteSignature = null;
	private IDataTransfer transferData = null;
	private boolean localTest = false;

	private TSATransfer tsaTransfer = null;
	private String socketServer = null;
	private int socketPort = -1;

	// 환경설정 관련
	private float wm_transparancy = -1;
	private int pdfPermision = 2564;
	/**
	 * Holds an iText PdfWriter encryption-type constant, 128-bit standard encryption by default.
	 */
	private int pdfEncryption = PdfWriter.STANDARD_ENCRYPTION_128;
	/**
	 * Cleared to 0 whenever setMultiSign(true) is called; a later setCertificationLevel can set it
	 * again.
	 */
	private int CertificationLevel = 0;

	private String TimeStampPath = "";
	
	/* 서명 타임스탬프 영역 표시 */
	private boolean displayTimeStamp = false;
	
	/* ShadowMark 관련 변수*/
	private float scalefactor = 80;
	/**
	 * Kept in radians: setRotate takes degrees and converts them, while getRotate returns the
	 * converted value.
	 */
	private float rotate = 0;
	/**
	 * This field and the gap, offset and colour fields below keep their declared defaults only
	 * until setDefaultTimeStamp runs, which replaces all of them with one of its three presets.
	 */
	private Font font;
	private int hgap = 30;
	private int vgap = 30;
	private int top = 160;
	private int left = 0;
	private Color fontColor = Color.BLACK;
	
	/* Comments 관련 변수*/
	private boolean multiline = true;
	private String commentTitle = "";
	private String Comments = "";
	
	private StampMark stampMark = null;
	private ConvertPDFA convertPDFA = null;
	
	/* 서명의 타원 or 사각형 여부 */
	private boolean CircleType = true;
	
	/* PDF Owner Password: 입력 문서를 열고, 서명한 문서에 건다 */
	private String ownerPassword = "garrara";
	
	/* PDF User Password */
	private String userPassword = "";
	
	/* 다중 서명 체크*/
	private boolean multiSign = false;
	
	/* 확장기능 Return Values . 필요한 Value를 담기위해 사용 */
	private HashMap<String, String> returnValue = null;
	
	/* 서명의 Seal 옵션*/
	private BufferedImage seal = null;
	/**
	 * seal, sealX and sealY are only stored here; nothing in this class derives one from another.
	 */
	private float sealX = 0;
	private float sealY = 0;
	
	@Deprecated
	private ITsaTime tsaTime;

	/**
	 * Leaves every field at its declared default; the certificate, key and seal style stay unset
	 * until setPdfSignCertUtil or the individual setters are called.
	 */
	public CertInfo() {

	}

	/**
	 * 서명용 인증서 정보를 설정
	 *
	 * @param signCert
	 */
	@Deprecated
	public void CertInfo(SignCertUtil signCert) {
		// Despite its name this is an ordinary void method, not a constructor, so it runs only
		// when called on an existing instance; it behaves exactly like setPdfSignCertUtil.
		setPdfSignCertUtil(signCert);
	}

	/**
	 * SignCertUtil 의 인증서와 개인키를 설정
	 * 처음 설정할 때는 기본 타임스탬프 인감도 설정한다.
	 *
	 * @param signCert
	 */

	public void setPdfSignCertUtil(SignCertUtil signCert) {
		// A null certificate means no signing certificate has been set yet, so the seal style is
		// reset to preset 1 only on that first call; later calls keep any style changes made in
		// between.
		if (certificate == null) {
			setDefaultTimeStamp(1);
		}
		// signCert must not be null, since both lines call methods on it; the certificate and key
		// go into their own fields and the SignCertUtil itself is kept as well.
		certificate = signCert.getX509Certificate();
		privatekey = signCert.getPrivateKey();
		this.pdfSignCertUtil = signCert;
	}

	public SignCertUtil getPdfSignCertUtil() {
		return pdfSignCertUtil;
	}

	/*
	 * 타임스탬프 기본인감 셋팅시 이용
	 * seal image, scalefactor, position, left, top, gap, font, color 를 셋팅한다.
	 */
	public void setDefaultTimeStamp(int idx){

        // Picks one of three seal presets: 2 and 3 have their own image, font and offsets, and
        // every other value, including 1, 0 or a negative number, falls to preset 1. For example,
        // idx 3 gives timestamp3.png with a bold 36-point font, top 135, left 40, both gaps 30 and
        // blue text.
        if (idx == 2) {
            sealImage = "timestamp2.png";
            font = new Font("Times New Roman", Font.PLAIN, 40);
            top = 170;
            left = 60;
            vgap = 35;
            hgap = 30;
            fontColor = Color.BLUE;
        } else if (idx == 3) {
            sealImage = "timestamp3.png";
            font = new Font("Times New Roman", Font.BOLD, 36);
            top = 135;
            left = 40;
            vgap = 30;
            hgap = 30;
            fontColor = Color.BLUE;
        } else {
            sealImage = "timestamp1.png";
            font = new Font("Times New Roman", Font.PLAIN, 30);
            top = 170;
            left = 110;
            vgap = 45;
            hgap = 15;
            fontColor = Color.BLACK;
        }
        // These two are set the same way for all presets, so any scale factor or position the
        // caller set earlier is overwritten too.
        scalefactor = 20;
        position = 0;
	}
	
	/**
	 * 인증서
	 * 
	 * @return
	 */
	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * 위치
	 * 
	 * @return
	 */
	public String getLocation() {
		return Location;
	}

	public void setLocation(String Location) {
		this.Location = Location;
	}

	/**
	 * 설명
	 * 
	 * @return
	 */
	public String getReason() {
		return Reason;
	}

	public void setReason(String Reason) {
		this.Reason = Reason;
	}

	/**
	 * 서명이름
	 * 
	 * @return
	 */
	public String getSignatureName() {
		return SignatureName;
	}

	public void setSignatureName(String SignatureName) {
		this.SignatureName = SignatureName;
	}

	/**
	 * 인감 위치
	 * 
	 * @return
	 */
	public int getPos() {
		return position;
	}

	/**
	 * Alias of getPos; both return the same field.
	 */
	public int getPossition() {
		return position;
	}

	public void setPos(int pos) {
		this.position = pos;
	}

	public void setPosition(int pos) {
		this.position = pos;
	}

	/**
	 * 개인키
	 * 
	 * @return
	 */
	public PrivateKey getPrivatekey() {
		return privatekey;
	}

	/**
	 * Replaces only the key, while certificate and pdfSignCertUtil keep their values, so this key
	 * must belong to that certificate for the signatures to verify.
	 */
	public void setPrivatekey(PrivateKey pk) {
		privatekey = pk;
	}

	/**
	 * Image 경로<br>
	 * : 인감 이미지 경로
	 * 
	 * @return
	 */
	public String getSealImage() {
		return sealImage;
	}

	public void setSealImage(String sealImage) {
		this.sealImage = sealImage;
	}

    public int getPDFA_Type() {
        return PDFA_Type;
    }

    public void setPDFA_Type(int PDFA_Type) {
        this.PDFA_Type = PDFA_Type;
    }

	/**
	 * 해시 알고리즘<br>
	 * ex) SHA1, SHA256, SHA384, SHA512
	 * 
	 * @return
	 */
	public String getDigestAlgorithm() {
		return DigestAlgorithm;
	}

	public void setDigestAlgorithm(String DigestAlgorithm) {
		// Maps the unhyphenated names SHA512, SHA384 and SHA256, ignoring case, to their
		// hyphenated forms; any other string, such as SHA1 or SHA-256 itself, is stored unchanged.
		// For example, sha256 becomes SHA-256. A null argument throws NullPointerException,
		// because the first comparison calls a method on it.
		if (DigestAlgorithm.equalsIgnoreCase("SHA512")) {
			this.DigestAlgorithm = "SHA-512";
		} else if (DigestAlgorithm.equalsIgnoreCase("SHA384")) {
			this.DigestAlgorithm = "SHA-384";
		} else if (DigestAlgorithm.equalsIgnoreCase("SHA256")) {
			this.DigestAlgorithm = "SHA-256";
		} else {
			this.DigestAlgorithm = DigestAlgorithm;
		}
	}

	/**
	 * 해시 알고리즘 OID
	 *
	 * @return
	 */
	public String getDigestAlgorithmOID() {

		// Accepts both spellings of each name, ignoring case, since a value that reaches the field
		// through the last branch of setDigestAlgorithm is not normalised; every name other than
		// the three SHA-2 variants gets the last OID.
		if (DigestAlgorithm.equalsIgnoreCase("SHA-512") || DigestAlgorithm.equalsIgnoreCase("SHA512")) {
			return "2.16.840.1.101.3.4.2.3";
		} else if (DigestAlgorithm.equalsIgnoreCase("SHA-384") || DigestAlgorithm.equalsIgnoreCase("SHA384")) {
			return "2.16.840.1.101.3.4.2.2";
		} else if (DigestAlgorithm.equalsIgnoreCase("SHA-256") || DigestAlgorithm.equalsIgnoreCase("SHA256")) {
			return "2.16.840.1.101.3.4.2.1";
		} else {
			return "1.3.14.3.2.26";
		}
	}

	/**
	 * 암호화 Signature 알고리즘 방식<br>
	 * ex) SHA1withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA
	 * 
	 * @return
	 */
	public String getSignatureAlgorithm() {
		return SignatureAlgorithm;
	}

	public void setSignatureAlgorithm(String SignatureAlgorithm) {
		this.SignatureAlgorithm = SignatureAlgorithm;
	}

	/**
	 * 서명자 연락처
	 * 
	 * @return
	 */
	public String getSignerContact() {
		return SignerContact;
	}

	public void setSignerContact(String SignerContact) {
		this.SignerContact = SignerContact;
	}


	/**
	 * 문서저작권<br>
	 * PdfSignatureAppearance.NOT_CERTIFIED<br>
	 * PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED<br>
	 * PdfSignatureAppearance.CERTIFIED_FORM_FILLING<br>
	 * PdfSignatureAppearance.CERTIFIED_FORM_FILLING_AND_ANNOTATIONS
	 * 
	 * @return
	 */
	public int getCertificationLevel() {
		return CertificationLevel;
	}

	/**
	 * No range check here; setMultiSign(true) resets this to 0, but only when it is called after
	 * this setter.
	 */
	public void setCertificationLevel(int CertificationLevel) {
		this.CertificationLevel = CertificationLevel;
	}

	/**
	 * 루트 CERT
	 * 
	 * @param RootCert
	 */
	@Override
	public void setRootCert(String RootCert) {
		this.RootCert = RootCert;
	}
	
	@Override
	public String getRootCert() {
		return RootCert;
	}


	/**
	 * TSAClient
	 * 
	 * @return
	 */
	public TSAClient getTsaClient() {
		return tsaClient;
	}
	
	public void setTsaClient(TSAClient tsc) {
		this.tsaClient = tsc;
	}

	public Object getThirdPartyTSAClient() {
		return thirdPartyTSAClient;
	}
	
	public void setThirdPartyTSAClient(Object thirdPartyTSAClient) {
		this.thirdPartyTSAClient = thirdPartyTSAClient;
	}
	
	/**
	 * 타임스탬프 표시
	 * <br>사인란에 타임스탬프 표시
	 * @return
	 */
	public boolean isDisplayTimeStamp() {
		return displayTimeStamp;
	}

	public void setDisplayTimeStamp(boolean displayTimeStamp) {
		this.displayTimeStamp = displayTimeStamp;
	}
	
	/**
	 * ShadowMark Scale 계수
	 * 
	 * @return
	 */
	public float getScalefactor() {
		return scalefactor;
	}

	public void setScalefactor(float scalefactor) {
		this.scalefactor = scalefactor;
	}

	/**
	 * ShadowMark 회전각도 (라디안)
	 * 
	 * @return
	 */
	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		// Converts on the way in, so pass degrees: 90 becomes about 1.5708. Passing the result of
		// getRotate back in would convert it twice.
		this.rotate = toRadians(rotate);
	}
	
	/**
	 * 각도(도)를 라디안값으로 변환
	 */
	private float toRadians(float degrees) {
		// Multiplies by pi over 180 and narrows to float; 180 gives 3.1415927.
		return (float) ((degrees * Math.PI) / 180);
	}

	/**
	 * ShadowMark 글자/ 폰트크기 등 폰트 정보
	 * 
	 * @return
	 */
	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * ShadowMark 가로 간격
	 * 
	 * @return
	 */
	public int getHGap() {
		return hgap;
	}

	public void setHGap(int hgap) {
		this.hgap = hgap;
	}
	
	/**
	 * ShadowMark 세로 간격
	 * 
	 * @return
	 */
	public int getVGap() {
		return vgap;
	}

	public void setVGap(int vgap) {
		this.vgap = vgap;
	}

	/**
	 * ShadowMark 시작 세로위치
	 * 
	 * @return
	 */
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
	
	/**
	 * ShadowMark 시작 가로위치
	 * 
	 * @return
	 */
	public int getLeft() {
		return left;
	}
	
	public void setLeft(int left) {
		this.left = left;
	}    
	
	
	
	/**
	 * Signature 좌표 (X)
	 * @return
	 */
	public float getSignatureLeft() {
        return SignatureLeft;
    }
	public void setSignatureLeft(float SignatureLeft) {
        this.SignatureLeft = SignatureLeft;
    }
	
	/**
	 * Signature 좌표 (Y)
	 * @return
	 */
	public float getSignatureTop() {
        return SignatureTop;
    }
	public void setSignatureTop(float SignatureTop) {
        this.SignatureTop = SignatureTop;
    }

    
    /**
     * ShadowMark 글자의 색
     * 
     * @return
     */
	public Color getColor() {
		return fontColor;
	}

	public void setColor(Color fontColor) {
		this.fontColor = fontColor;
	}

	/**
	 * 타임스탬프 경로
	 * 
	 * @return
	 */
	public String getTimeStampPath() {
		return TimeStampPath;
	}

	public void setTimeStampPath(String timestampPath) {
		this.TimeStampPath = timestampPath;
	}
	
	/**
	 * 패딩된 서명 값
	 * 
	 * @return
	 */
	public byte[] getPaddedSig() {
		return paddedSig;
	}

	public void setPaddedSig(byte[] paddedSig) {
		this.paddedSig = paddedSig;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	/*
	 * 입력받은 인증서 정보
	 */
	public SignCertUtil getSignCertUtil() {
		return signCertUtil;
	}

	public void setSignCertUtil(SignCertUtil signCertUtil) {
		this.signCertUtil = signCertUtil;
	}

	/*
	 * 입력받은 KM 인증서 정보
	 */
	@Override
	public void setKmCertUtil(SignCertUtil kmCertUti) {
		this.kmCertUtil = kmCertUti;
	}
	
	@Override
	public SignCertUtil getKmCertUtil() {
		return kmCertUtil;
	}

	/**
	 * Comment 여러줄 입력 가능 여부
	 * 
	 * @return isMultiline()
	 */
	public boolean isMultiline() {
		return multiline;
	}
	public void setMultiline(boolean multiline) {
		this.multiline = multiline;
	}

	/**
	 * Comment Title
	 * 
	 * @return
	 */
	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	/**
	 * Comment 변수값
	 * 
	 * @return
	 */
	public String getComments() {
		return Comments;
	}

	public void setComments(String Comments) {
		this.Comments = Comments;
	}
	
	/**
	 * TimeStamp Organ 
	 * @return
	 */
	public String getTimeStampOrgan() {
		return TimeStampOrgan;
	}

	public void setTimeStampOrgan(String TimeStampOrgan) {
		this.TimeStampOrgan = TimeStampOrgan;
	}
	
	/**
	 * Stamp 정보를 관리한다.
	 * @return
	 */
	public StampMark getStampMark() {
		return stampMark;
	}

	public void setStampMark(StampMark stampMark) {
		this.stampMark = stampMark;
	}

	/**
	 * PDFA 로 변환한다.
	 * @return
	 */
	public ConvertPDFA getConvertPDFA() {
		return convertPDFA;
	}

	public void setConvertPDFA(ConvertPDFA convertPDFA) {
		this.convertPDFA = convertPDFA;
	}

	/**
	 * 인감의 형태
	 * @return true = Circle / false = Square
	 */
	public boolean isCircleType() {
		return CircleType;
	}

	public void setCircleType(boolean circleType) {
		CircleType = circleType;
	}

	/**
	 * Owner Password 
	 * @return
	 */
	public String getOwnerPassword() {
		return ownerPassword;
	}

	public void setOwnerPassword(String ownerPassword) {
		this.ownerPassword = ownerPassword;
	}

	/**
	 * User Password 
	 * @return
	 */
	
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	
	
	/**
	 * CA Code
	 * @return
	 */
	public String getCompanyCode() {
		return CompanyCode;
	}

	public void setCompanyCode(String CompanyCode) {
		this.CompanyCode = CompanyCode;
	}
	
	

	/**
	 * 워터마크 문자열
	 * @return
	 */
	public String getWatermark() {
		return Watermark;
	}
	public void setWatermark(String Watermark) {
		this.Watermark = Watermark;
	}

	
	/**
	 * ShadowMark 정보
	 * @return
	 */
	public ShadowMark getShadowMark() {
		return shadowMark;
	}
	public void setShadowMark(ShadowMark shadowMark) {
		this.shadowMark = shadowMark;
	}
	public byte[] getScreenWatermark() {
		return ScreenWatermark;
	}

	public void setScreenWatermark(byte[] ScreenWatermark) {
		this.ScreenWatermark = ScreenWatermark;
	}

	public byte[] getPrintWatermark() {
		return PrintWatermark;
	}

	public void setPrintWatermark(byte[] PrintWatermark) {
		this.PrintWatermark = PrintWatermark;
	}
	
	/**
	 *  ShadowMark 2
	 * @return
	 */
	public byte[] getShadowMark2() {
		return ShadowMark2;
	}
	public void setShadowMark2(byte[] ShadowMark2) {
		this.ShadowMark2 = ShadowMark2;
	}
	
	/**
	 *  ShadowMark 3
	 * @return
	 */
	public byte[] getShadowMark3() {
		return ShadowMark3;
	}
	public void setShadowMark3(byte[] ShadowMark3) {
		this.ShadowMark3 = ShadowMark3;
	}
	
	/**
	 *  ShadowMark 4
	 * @return
	 */
	public byte[] getShadowMark4() {
		return ShadowMark4;
	}
	public void setShadowMark4(byte[] ShadowMark4) {
		this.ShadowMark4 = ShadowMark4;
	}
	
	/**
	 * 확장기능 Return Values 전체<br>
	 * 없으면 새로 만든다.
	 * @return
	 */
	public HashMap<String,String> getReturnValues (){
	    // Created on first access, so the caller gets a non-null map it can add to; it is the
	    // field itself, not a copy, so changes made through it are seen by getReturnValue.
	    if (returnValue == null){
	        returnValue = new HashMap<String, String>();
	    }
	    return returnValue;
	}
	
	/**
	 * Accepts null; getReturnValue then returns null for every key until getReturnValues or
	 * setReturnValue creates a new map.
	 */
	public void setReturnValues(HashMap<String,String> returnValue ){
	    this.returnValue = returnValue;
	}
	   
	/**
	 * Return Values 에서 key 의 value 값 반환
	 * @return
	 */
	public String getReturnValue(String key){
	    // Returns null in three cases: no map yet, key absent, or key stored with a null value, so
	    // a null result does not tell them apart.
	    if (returnValue == null){
            return null;
        }
	    if (!returnValue.containsKey(key)){
	        return null;
	    }
	    return returnValue.get(key);
	}
	
	   /**
     * Return Values 에 key 의 value 값 입력
     */
	public void setReturnValue(String key, String value) {
		// Creates the map on demand, as getReturnValues does, so values can be stored without
		// setting a map first.
		if (returnValue == null) {
			returnValue = new HashMap<String, String>();
		}
		// Removing first and then putting leaves the same single entry a plain put would; HashMap
		// accepts null keys and null values.
		if (returnValue.containsKey(key)) {
			returnValue.remove(key);
		}
		returnValue.put(key, value);
	}

	public byte[] getSealImageByte() {
		return sealImageByte;
	}

	public void setSealImageByte(byte[] sealImageByte) {
		this.sealImageByte = sealImageByte;
	}
	
	public boolean isMultiSign() {
		return multiSign;
	}

	public void setMultiSign(boolean multiSign) {
		// Multi-signing forces the certification level back to 0; passing false leaves the current
		// level unchanged.
		if (multiSign){
			// 다중 서명 시에는 문서 인증(certification)을 하지 않는다.
			this.CertificationLevel = 0;
		}
		this.multiSign = multiSign;
	}

	public ExternalSignature getExternalSignature() {
		return externalSignature;
	}
	
	public void setExternalSignature(ExternalSignature es) {
		this.externalSignature = es;
	}

	public IRemoteSignature getRemoteSignature() {
		return remoteSignature;
	}

	public void setRemoteSignature(IRemoteSignature remoteSignature) {
		this.remoteSignature = remoteSignature;
	}
	
	public IDataTransfer getTransferData() {
		return transferData;
	}
	public void setTransferData(IDataTransfer transferData) {
		this.transferData = transferData;
	}
	public boolean isLocalTest() {
		return localTest;
	}
	public void setLocalTest(boolean localTest) {
		this.localTest = localTest;
	}

	public TSATransfer getTsaTransfer() {
		return tsaTransfer;
	}

	public void setTsaTransfer(TSATransfer tsaTransfer) {
		this.tsaTransfer = tsaTransfer;
	}

	/**
	 * Writes the same field as setTsaClient.
	 */
	public void setTsc(TSAClient tsc) {
		this.tsaClient = tsc;
	}

	public TSAClient getTsc() {
		return tsaClient;
	}

	public String getSocketServer() {
		return socketServer;
	}

	public void setSocketServer(String socketServer) {
		this.socketServer = socketServer;
	}

	public int getSocketPort() {
		return socketPort;
	}

	public void setSocketPort(int socketPort) {
		this.socketPort = socketPort;
	}

	/*
	 * 워터마크 투명도 (기본값 -1)
	 */
	public void setWatermarkTrasparancy(float wm_transparancy) {
        this.wm_transparancy = wm_transparancy;
    }
	public float getWatermarkTrasparancy() {
        return wm_transparancy;
    }

	   /**
     * PDF의 permission
     * @return
     */
    public int getPdfPermision() {
        return pdfPermision;
    }
    public void setPdfPermision(int pdfPermision) {
        this.pdfPermision = pdfPermision;
    }
    
    /**
     * PDF의 Encryption 방식
     * @return
     */
    public int getPdfEncryption() {
        return pdfEncryption;
    }
    public void setPdfEncryption(int pdfEncryption) {
        this.pdfEncryption = pdfEncryption;
    }

    public BufferedImage getSeal() {
        return seal;
    }
    public void setSeal(BufferedImage seal) {
        this.seal = seal;
    }

    public float getSealX() {
        return sealX;
    }
    public void setSealX(float sealX) {
        this.sealX = sealX;
    }

    public float getSealY() {
        return sealY;
    }
    public void setSealY(float sealY) {
        this.sealY = sealY;
    }
    
    /**
	 * 서명 스탬프 버전
	 * 
	 * default 값은 1입니다.
	 * @return
	 */
	public int getStampVersion() {
		return stampVersion;
	}
	public void setStampVersion(int stampVersion) {
		this.stampVersion = stampVersion;
	}
	
	/**
	 * @deprecated
	 * 
	 * TsaTime 정보를 설정
	 */
	@Override @Deprecated
	public ITsaTime getTsaTime() {
		// Only stores and returns the object; nothing else in this class reads it.
		return tsaTime;
	}

	@Override @Deprecated
	public void setTsaTime(ITsaTime tsaTime) {
		this.tsaTime = tsaTime;
	}
}
