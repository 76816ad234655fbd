/*
 * Integer placement codes; SignatureBox treats NONE, CertText and unknown codes as LeftTop.
 */
package com.garrara.pdfutils.Sign;

public class SignaturePos {
	public final static int NONE = -1;
	public final static int LeftTop = 0;
	public final static int RightTop = 1;
	public final static int LeftBottom = 2;
	public final static int RightBottom = 3;
	public final static int CertText = 999;
}
