/*
 * Serializable holder for watermark image bytes: a screen and a print watermark plus shadow-mark
 * slots 0, 2, 3 and 4, each null until its setter runs. Slot 0 is read through
 * getShadowMarkBackground, and slots 2 to 4 through getShadowMark, which throws for any other
 * flag, including 0 and 1.
 */
package com.garrara.pdfutils;

import java.io.Serializable;

public class ShadowMark implements Serializable {

	/**
	 * Serialized objects stay readable after recompiling only while this value stays unchanged.
	 */
	private static final long serialVersionUID = 20130319L;
	private byte[] ScreenWatermark = null;
	private byte[] PrintWatermark = null;
	private byte[] ShadowMark0 = null;
	private byte[] ShadowMark2 = null, ShadowMark3 = null, ShadowMark4 = null;

	public byte[] getScreenWatermark() {
		return ScreenWatermark;
	}
	public void setScreenWatermark(byte[] screenWatermark) {
		ScreenWatermark = screenWatermark;
	}
	public byte[] getPrintWatermark() {
		return PrintWatermark;
	}
	public void setPrintWatermark(byte[] printWatermark) {
		PrintWatermark = printWatermark;
	}
	public byte[] getShadowMark(int flag) throws Exception {
		if(flag == 2) return ShadowMark2;
		else if(flag == 3) return ShadowMark3;
		else if(flag == 4) return ShadowMark4;
		else throw new Exception("["+flag+"]는 잘못된 입력입니다.");
	}

	public byte[] getShadowMarkBackground() {
		return ShadowMark0;
	}
	public void setShadowMark0(byte[] shadowMark) {
		ShadowMark0 = shadowMark;
	}
	public void setShadowMark2(byte[] shadowMark) {
		ShadowMark2 = shadowMark;
	}
	public void setShadowMark3(byte[] shadowMark) {
		ShadowMark3 = shadowMark;
	}
	public void setShadowMark4(byte[] shadowMark) {
		ShadowMark4 = shadowMark;
	}

}
