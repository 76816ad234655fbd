/*
 * Wraps one PDF signature read by iText's PdfPKCS7 and exposes its details as strings for display
 * or serialization. setPk is the entry point: it stores the PdfPKCS7 and keeps its timestamp
 * token. When a token exists, it also extracts the token's embedded certificates, and it then
 * builds a CertUtil around the signing certificate. Reason, location and date are read from pk on
 * each call, while certificate fields go through that CertUtil, so both groups need setPk first.
 * The timestamp certificate helpers share the certificates list and a cached TsaCertutil, and
 * toString and toSerializable gather the getters into a text report or a SignerSerializable.
 */
package com.garrara.pdfutils.Sign;

import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.jce.PrincipalUtil;
import org.spongycastle.tsp.TimeStampToken;
import org.spongycastle.util.Store;
import com.itextpdf.text.pdf.security.PdfPKCS7;
import com.garrara.utils.CertUtil;
import com.garrara.utils.DateTime;
import com.garrara.utils.StackTrace;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SignerInfo
{
	/**
	 * Signature name and document revision are set by the caller, not derived from pk; both start
	 * as empty strings.
	 */
	private String SignatureName = "";
	private String DocumentRevision = "";
	private PdfPKCS7 pk;
	
	/**
	 * Null until setPk finds a timestamp token; isTSA, getVerifyTimestampImprint and
	 * getTimeStampTime test it before use.
	 */
	TimeStampToken ts = null;
	/**
	 * Certificates embedded in the timestamp token, filled by setTsaCertificates; stays null when
	 * setPk found no token.
	 */
	List<Certificate> certificates = null;
	private CertUtil certutil = null;
	/**
	 * Cached CertUtil for a timestamp certificate; getTsaCertificate(index) replaces it each time
	 * it finds a certificate, so getTsaCertUtil returns the one for the last certificate fetched.
	 */
	private CertUtil TsaCertutil = null;
	
	public SignerInfo()
	{ 
		SignatureName = "";
		DocumentRevision = "";
		pk = null;
	}
	
	public String getSignatureName() {
		return SignatureName;
	}
	public void setSignatureName(String signatureName) {
		SignatureName = signatureName;
	}
	public String getDocumentRevision() {
		return DocumentRevision;
	}
	public void setDocumentRevision(String documentRevision) {
		DocumentRevision = documentRevision;
	}
	public String getLocation()
	{
		// pk is null after construction, so this and the other pk-based getters need setPk first.
		return pk.getLocation();
	}
	public String getReason()
	{
		return pk.getReason();
	}
	public PdfPKCS7 getPk() {
		return pk;
	}
	public void setPk(PdfPKCS7 pk) throws Exception {
		this.pk = pk;
		// If extracting the token's certificates throws, the method exits before certutil is
		// built, although pk and ts are already replaced.
		ts = pk.getTimeStampToken();
		if (ts != null)
			setTsaCertificates();
		certutil = new CertUtil();
		certutil.setX509Certificate(pk.getSigningCertificate());
	}
	public String getSignDate() {
		return DateTime.getDate(pk.getSignDate().getTime());
	}
	public String getCertString() throws Exception
	{
		return certutil.getEncodedX509Certificate();
	}
	public String getSubjectDN()
	{
		return certutil.getSubjectDN();
	}
	public String getIssuerDN()
	{
		return certutil.getIssuerDN(); 
	}
	public String getNotAfter()
	{
		return certutil.getNotAfter();
	}
	public String getNotBefore()
	{
		return certutil.getNotBefore();
	}
	public String getSigAlgName()
	{
		return certutil.getSigAlgName();
	}
	public String getKeyUsage() throws Exception
	{
		// An empty delimiter from CertUtil falls back to a newline plus tab, so each usage lands
		// on its own indented line.
		if (certutil.getDelim().equalsIgnoreCase(""))
			return certutil.getKeyUsage("\n\t");
		return certutil.getKeyUsage(certutil.getDelim());
	}
	public String getKeyUsage(String Delim) throws Exception
	{
		return certutil.getKeyUsage(Delim);
	}
	public boolean getValidity()
	{
		return certutil.getValidity();
	}
	/**
	 * 시각 정보 포함 여부
	 */	
	public boolean isTSA()
	{
		if (ts != null) return true;
		return false;
	}
	/**
	 * 시각 정보 검증
	 * @throws GeneralSecurityException
	 */
	public boolean getVerifyTimestampImprint() throws GeneralSecurityException
	{
		// No token means nothing to verify, so false is returned; a missing digest algorithm also
		// gives false, while other GeneralSecurityExceptions reach the caller.
		if (ts == null) return false;
		try {
			return pk.verifyTimestampImprint();
		} catch (NoSuchAlgorithmException ex) {
			return false;
		}
	} 
	private Certificate readCertificate(InputStream inputStream) throws CertificateException {
		// Read certificate from the stream and generate an X.509 Certificate object
		CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
		// A new X.509 factory is obtained on each call and reads one certificate from the stream.
		Certificate certificate = certFactory.generateCertificate(inputStream);
		return certificate;
	}
	private Certificate readCertificate(byte[] bytes) throws CertificateException {
		InputStream inputStream = new ByteArrayInputStream(bytes);
		return readCertificate(inputStream);
	}
	/**
	 * 시각 정보 포함 인증서 설정
	 * @throws Exception
	 */
	private void setTsaCertificates() throws Exception
	{
		certificates = new ArrayList<Certificate>();
		try {
			Store certificatesStore = ts.getCertificates();
			// A null selector asks the store for all of its entries; entries that are not
			// X509CertificateHolder are skipped, and each kept one is re-encoded and parsed into a
			// JCA Certificate.
			Collection certificatesCollection = certificatesStore.getMatches(null);
			for (Object obj : certificatesCollection) {
				if (obj instanceof X509CertificateHolder)
				{
					X509CertificateHolder holder = (X509CertificateHolder) obj;
					byte[] encoded = holder.getEncoded();
					Certificate certificate = readCertificate(encoded);
					certificates.add(certificate);
				}
			}			
		} catch (Exception e)
		{
			// Any failure, including a parse error, is wrapped in one exception with the original
			// as its cause, so callers of setPk see a single error type.
			throw new Exception ("TSA 인증서 추출 오류", e);
		}
	}
	/**
	 * 시각정보 포함 인증서 읽기
	 * @throws Exception 
	 */
	public List<Certificate> getTsaCertificates() throws Exception
	{
		return certificates;
	}
	/**
	 * 시각정보 포함 인증서 첫번째 인증서 얻기
	 * @throws Exception 
	 */
	public X509Certificate getTsaCertificate() throws Exception
	{
		// Index 0 is the first certificate collected; when the token held none, get(0) throws
		// IndexOutOfBoundsException.
		return getTsaCertificate(0);
	}
	/**
	 * 시각정보 포함 인증서 중 주어진 index 위치의 인증서 얻기
	 * @throws Exception 
	 */
	public X509Certificate getTsaCertificate(int index) throws Exception
	{
		// The cast relies on the X.509 CertificateFactory in readCertificate having produced every
		// entry.
		X509Certificate tsaCert = (X509Certificate) this.getTsaCertificates().get(index);
		if (tsaCert != null)
		{
			TsaCertutil = new CertUtil();
			TsaCertutil.setX509Certificate(tsaCert);
		}
		return tsaCert;
	}
	/**
	 * 시각 정보 포함 인증서 첫번째 인증서 getCertUtil 읽기
	 * @throws Exception 
	 */
	public CertUtil getTsaCertUtil() throws Exception
	{
		return getTsaCertUtil(0);
	}
	/**
	 * 시각 정보 포함 인증서의 CertUtil 읽기 (없으면 첫번째 인증서로 생성, index는 사용하지 않음)
	 * @throws Exception 
	 */
	public CertUtil getTsaCertUtil(int index) throws Exception
	{
		// Built once from the first certificate; later calls return the cached object whatever
		// index is passed, unless getTsaCertificate has replaced it.
		if (TsaCertutil == null)
		{
			TsaCertutil = new CertUtil();
			TsaCertutil.setX509Certificate(this.getTsaCertificate());
		}
		return TsaCertutil;
	}
	public TimeStampToken getTimeStampToken()
	{
		return ts;
	}
	/**
	 * 시각 정보 생성 기관 이름, Email 읽기
	 * @throws Exception 
	 * @throws CertificateEncodingException 
	 */
	public String getTimeStampOrgan() throws CertificateEncodingException, Exception
	{
		return getTimeStampOrgan(0);	
	}
	/**
	 * 시각 정보 생성 기관 이름, Email 읽기
	 * @throws Exception 
	 */
	public String getTimeStampOrgan(int index) throws CertificateEncodingException, Exception
	{
		String ret = ""; 
		X509Certificate cert = this.getTsaCertificate(index);
		// The subject is converted to a Spongy Castle X500Name so that the CN and email RDNs can
		// be looked up by attribute.
		X500Name x500name = X500Name.getInstance(PrincipalUtil.getSubjectX509Principal(cert));
		RDN[] cn = x500name.getRDNs(BCStyle.CN);
		// Only the first value of the first matching RDN is used; with a CN and an email the
		// result reads CN <email>, with only an email it begins with a space, and with neither it
		// is empty.
		if (cn != null)
			if (cn.length > 0)
				ret = cn[0].getFirst().getValue().toString();
		RDN[] email = x500name.getRDNs(BCStyle.EmailAddress);
		if (email != null)
			if (email.length > 0)
				ret += " <" + email[0].getFirst().getValue().toString() + ">"; 
		return ret;
	}
	public String getTimeStampTime()
	{
		if (ts == null) return null;
		// Formatted with the same DateTime helper as getSignDate, from the generation time
		// recorded in the token.
		return DateTime.getDate(ts.getTimeStampInfo().getGenTime());
	}
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String n = "\n";
		// Any getter failure, such as a missing pk, discards the partial text and returns the
		// stack trace instead.
		try {
			sb.append("서명자: ").append(this.getSignatureName()).append(n);
			sb.append("원인: ").append(this.getReason()).append(n);
			sb.append("위치: ").append(this.getLocation()).append(n);
			sb.append("날짜: ").append(this.getSignDate()).append(n);
			sb.append("문서 수정 버전: ").append(this.getDocumentRevision()).append(n);
			sb.append("발급자: ").append(this.getIssuerDN()).append(n);
			sb.append("주체: ").append(this.getSubjectDN()).append(n);
			sb.append("서명 알고리즘: ").append(this.getSigAlgName()).append(n);
			sb.append("키 사용: ").append(this.getKeyUsage()).append(n);
			sb.append("유효 기간: ").append(this.getNotBefore()).append(" 부터 ").append(this.getNotAfter()).append(n);
			sb.append("인증서 유효성: ").append(this.getValidity()).append(n);
			sb.append("TSA 사용: ").append(this.isTSA()).append(n);
			sb.append("TSA 검증: ").append(this.getVerifyTimestampImprint()).append(n);
			// getTimeStampTime returns null without a token, which the builder appends as the text
			// null.
			sb.append("TSA 시각: ").append(this.getTimeStampTime()).append(n);
			sb.append("인증서:\n").append(this.getCertString()).append(n);
		} catch (Exception e)
		{
			return StackTrace.getStackTrace(e);
		}
		return sb.toString();
	}
	public SignerSerializable toSerializable() throws Exception
	{
		// Unlike toString, failures propagate here; document revision and the timestamp fields are
		// not copied.
		SignerSerializable ret = new SignerSerializable();
		ret.setSigner(this.getSignatureName());
		ret.setReason(this.getReason());
		ret.setLocation(this.getLocation());
		ret.setSignedDate(this.getSignDate());
		ret.setIssuer(this.getIssuerDN());
		ret.setSubject(this.getSubjectDN());
		ret.setSignAlgorithm(this.getSigAlgName());
		ret.setKeyUssage(this.getKeyUsage());
		ret.setEffectDate(this.getNotBefore()+" ~ "+this.getNotAfter());
		ret.setValidity(this.getValidity());
		ret.setCert(this.getCertString());
		return ret;
	}
}
