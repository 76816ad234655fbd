/*
 * Holds a signature's details as plain strings and one boolean so they can pass through Java
 * serialization without certificate objects. SignerInfo.toSerializable fills every field through
 * the setters. toString and toHtmlString render the same labelled lines, the second with escaped
 * values and a caller-chosen separator.
 */
package com.garrara.pdfutils.Sign;

import com.itextpdf.text.xml.XMLUtil;

import java.io.Serializable;

public class SignerSerializable implements Serializable{
	/**
	 * Declared explicitly so the serialized form does not depend on a compiler-computed id.
	 */
	private static final long serialVersionUID = 20120305120900L;
	private String Signer; //서명자
	private String Reason; //원인
	private String Location; //위치
	private String SignedDate; //날자
	private String Issuer; //발급자
	private String Subject; //주체
	private String SignAlgorithm; //서명 알고리즘
	private String KeyUssage; //키 사용
	/**
	 * Holds NotBefore and NotAfter joined by " ~ " as one preformatted range.
	 */
	private String EffectDate; //유효 기간
	private boolean Validity; //인증서 유효성
	
	/**
	 * Encoded signing certificate string from CertUtil, printed after a line break in both
	 * renderings.
	 */
	private String Cert;
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		String n = "\n";
		// Unset fields print as the word null, since StringBuilder appends null that way.
		sb.append("서명자: ").append(Signer).append(n);
		sb.append("원인: ").append(Reason).append(n);
		sb.append("위치: ").append(Location).append(n);
		sb.append("날짜: ").append(SignedDate).append(n);
		sb.append("발급자: ").append(Issuer).append(n);
		sb.append("주체: ").append(Subject).append(n);
		sb.append("서명 알고리즘: ").append(SignAlgorithm).append(n);
		sb.append("키 사용: ").append(KeyUssage).append(n);
		sb.append("유효 기간: ").append(EffectDate).append(n);
		sb.append("인증서 유효성: ").append(Validity).append(n);
		sb.append("인증서:\n").append(Cert).append(n);
		return sb.toString();
	}
	/**
	 * Same layout as toString, but the caller picks the separator, such as "<br>", and the values
	 * are HTML-escaped. The newline after the certificate label stays fixed whatever separator is
	 * passed.
	 */
	public String toHtmlString(String n)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("서명자: ").append(html(Signer)).append(n);
		sb.append("원인: ").append(html(Reason)).append(n);
		sb.append("위치: ").append(html(Location)).append(n);
		sb.append("날짜: ").append(html(SignedDate)).append(n);
		sb.append("발급자: ").append(html(Issuer)).append(n);
		sb.append("주체: ").append(html(Subject)).append(n);
		sb.append("서명 알고리즘: ").append(html(SignAlgorithm)).append(n);
		sb.append("키 사용: ").append(html(KeyUssage)).append(n);
		sb.append("유효 기간: ").append(html(EffectDate)).append(n);
		// Validity is a boolean, so it is appended without escaping.
		sb.append("인증서 유효성: ").append(Validity).append(n);
		sb.append("인증서:\n").append(html(Cert)).append(n);
		return sb.toString();
	}
	private static String html(String value)
	{
		// Null stays null so unset fields still print as null; passing false lets iText escape
		// markup characters while leaving non-ASCII text as it is.
		return value == null ? null : XMLUtil.escapeXML(value, false);
	}
	public String getCert() {
		return Cert;
	}
	public void setCert(String cert) {
		Cert = cert;
	}
	public String getEffectDate() {
		return EffectDate;
	}
	public void setEffectDate(String effectDate) {
		EffectDate = effectDate;
	}
	public String getIssuer() {
		return Issuer;
	}
	public void setIssuer(String issuer) {
		Issuer = issuer;
	}
	public String getKeyUssage() {
		return KeyUssage;
	}
	public void setKeyUssage(String keyUssage) {
		KeyUssage = keyUssage;
	}
	public String getLocation() {
		return Location;
	}
	public void setLocation(String location) {
		Location = location;
	}
	public String getReason() {
		return Reason;
	}
	public void setReason(String reason) {
		Reason = reason;
	}
	public String getSignAlgorithm() {
		return SignAlgorithm;
	}
	public void setSignAlgorithm(String signAlgorithm) {
		SignAlgorithm = signAlgorithm;
	}
	public String getSignedDate() {
		return SignedDate;
	}
	public void setSignedDate(String signedDate) {
		SignedDate = signedDate;
	}
	public String getSigner() {
		return Signer;
	}
	public void setSigner(String signer) {
		Signer = signer;
	}
	public String getSubject() {
		return Subject;
	}
	public void setSubject(String subject) {
		Subject = subject;
	}
	/**
	 * Defaults to false when setValidity was never called, so an unfilled object reads as invalid.
	 */
	public boolean getValidity() {
		return Validity;
	}
	public void setValidity(boolean validity) {
		Validity = validity;
	}
	
}
