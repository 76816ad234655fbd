/*
 * Holds serializable settings for how a stamp is drawn and how the stamped PDF is protected: font,
 * colour, rotation and line layout for the stamp text, stamp type values, watermark and
 * shadow-mark image bytes, and the user password, permission bits and encryption mode. The
 * watermark and shadow-mark getters delegate to a ShadowMark when one is set and fall back to the
 * object's own byte arrays otherwise, so a value given to a setter stays hidden while a ShadowMark
 * is present.
 */
package com.garrara.pdfutils;

import com.itextpdf.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * This class describes the stamp appearance of a PDF document.
 */
public class StampInfo implements Serializable {
	
	/**
	 * Fixed version id for Java serialization; it must stay the same for stored instances to keep
	 * deserializing. Because shadowMark is not transient, serializing needs a ShadowMark that is
	 * itself Serializable whenever one is set.
	 */
	private static final long serialVersionUID = 20121224L;
	
	private Font font;
	private Color fontColor = Color.BLACK;
    private float rotate = 0;
    private int Top;
    private int VGap;
    private boolean MultiLine;
    private int StampType;
    private String StampOrgan;
    private boolean CircleType;
    private String CompanyCode;
    private byte[] ScreenWatermark;
    private byte[] PrintWatermark;
    private byte[] ShadowMark2;
    private byte[] ShadowMark3;
    private byte[] ShadowMark4;
    
    /**
     * Package-visible; when non-null it overrides the watermark and shadow-mark arrays in each of
     * the four getters that read them.
     */
    ShadowMark shadowMark;
    
    private String userPassword = null;
    /**
     * Permission bits are stored as a raw int, with no check on the value passed to the setter.
     */
    private int pdfPermission = 2564;
    /**
     * Defaults to iText's standard 128-bit encryption mode.
     */
    private int pdfEncryption = PdfWriter.STANDARD_ENCRYPTION_128;
    
    private int stampVersion = 1;
    
    /**
     * The constructor sets Top, VGap and StampType to -1 rather than 0 and CircleType to true;
     * font stays null and MultiLine false until set.
     */
    public StampInfo() {
        super();
        
        fontColor = Color.BLACK;
        rotate = 0;
        Top = -1; 
        VGap = -1;
        StampType = -1;
        StampOrgan = null;
        CircleType = true;
        CompanyCode = "";
        ScreenWatermark = null;
        PrintWatermark = null;
        ShadowMark2 = null;
        ShadowMark3 = null;
        ShadowMark4 = null;
        shadowMark = null;
    }
    
    public Font getFont()
    {
        return font;
    }
    
    public void setFont(Font font)
    {
        this.font = font;
    }
    
    public Color getFontColor() {
        return fontColor;
    }

    public void setFontColor(Color color) {
        fontColor = color;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float f) {
        this.rotate = f;
    }
    
    public int getTop() {return Top;}
    
    public void setTop(int top) {this.Top = top;}
    
    public int getVGap() {return VGap;}
    
    public void setVGap(int vGap) {VGap = vGap;}
    
    public boolean isMultiLine() {
        return MultiLine;
    }
    
    public void setMultiLine(boolean mLine) {
        MultiLine = mLine;
    }
    
    public int getStampType() {return StampType;}
    
    public void setStampType(int StampType) {this.StampType = StampType;}
    
    public String getStampOrgan() {
        return StampOrgan;
    }
    
    public void setStampOrgan(String stampOrgan) {
        StampOrgan = stampOrgan;
    }

    public boolean isCircleType() {
        return CircleType;
    }

    public void setCircleType(boolean CircleType) {
        this.CircleType = CircleType;
    }
    
    public String getCompanyCode() {
        return CompanyCode;
    }
    
    public void setCompanyCode(String CompanyCode) {
        this.CompanyCode = CompanyCode;
    }
    
    public ShadowMark getShadowMark() {return shadowMark;}
    
    public void setShadowMark(ShadowMark shadowMark) {this.shadowMark = shadowMark;}
    
    public byte[] getScreenWatermark() {
    	
    	// A set ShadowMark wins; the array from setScreenWatermark is returned only when none is
    	// set.
    	if(shadowMark == null) return ScreenWatermark;
    	return shadowMark.getScreenWatermark();
    }
    
    public void setScreenWatermark(byte[] ScreenWatermark) {this.ScreenWatermark = ScreenWatermark;}
    
    public byte[] getPrintWatermark() {
    	
    	// Same precedence as the screen watermark: the ShadowMark's array first, this object's own
    	// array only without one.
    	if(shadowMark == null) return PrintWatermark;
    	return shadowMark.getPrintWatermark();
    }
    
    public void setPrintWatermark(byte[] PrintWatermark) {this.PrintWatermark = PrintWatermark;}
    
    public byte[] getShadowMark(int handWrittenSignYN) throws Exception {
    	
    	if(shadowMark == null) {
    		// Without a ShadowMark, codes 2, 3 and 4 pick the matching array and any other value
    		// throws an Exception naming it; with one, the code is passed on unchecked here.
    		if(handWrittenSignYN == 2) return ShadowMark2;
    		else if(handWrittenSignYN == 3) return ShadowMark3;
    		else if(handWrittenSignYN == 4) return ShadowMark4;
    		else throw new Exception("["+handWrittenSignYN+"]는 잘못된 입력입니다.");
    	}
    	return shadowMark.getShadowMark(handWrittenSignYN);
    }
    
    public byte[] getShadowMarkBackground() {
    	
    	// Requires a ShadowMark; unlike the other getters there is no byte-array fallback, so a
    	// null shadowMark fails with a NullPointerException.
    	return shadowMark.getShadowMarkBackground();
    }
    
    public void setShadowMark2(byte[] ShadowMark2) {this.ShadowMark2 = ShadowMark2;}
    
    public void setShadowMark3(byte[] ShadowMark3) {this.ShadowMark3 = ShadowMark3;}
    
    public void setShadowMark4(byte[] ShadowMark4) {this.ShadowMark4 = ShadowMark4;}
    
    
    /**
     * Getter for property 'userPassword'
     * @return  Returns the userPassword.
     */
    public String getUserPassword() {
        return userPassword;
    }

    /**
     * Setter for property 'userPassword'
     * @param   userPassword  The userPassword to set.
     */
    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }


    /**
     * Getter for property 'pdfPermission'
     * @return  Returns the pdfPermission.
     */
    public int getPdfPermission() {
        return pdfPermission;
    }

    /**
     * Setter for property 'pdfPermission'
     * @param   pdfPermission  The pdfPermission to set.
     */
    public void setPdfPermission(int pdfPermission) {
        this.pdfPermission = pdfPermission;
    }


    /**
     * Getter for property 'pdfEncryption'
     * @return  Returns the pdfEncryption.
     */
    public int getPdfEncryption() {
        return pdfEncryption;
    }

    /**
     * Setter for property 'pdfEncryption'
     * @param   pdfEncryption  The pdfEncryption to set.
     */
    public void setPdfEncryption(int pdfEncryption) {
        this.pdfEncryption = pdfEncryption;
    }
    
    public int getStampVersion() {return stampVersion;}
    
    public void setStampVersion(int stampVersion) {this.stampVersion = stampVersion;}

}
