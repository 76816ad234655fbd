/*
 * Builds the visible appearance and the signature dictionary for a PDF signature through iText's
 * PdfSignatureAppearance, leaving the document ready for the signature bytes to be inserted. Both
 * insert methods share one flow: set reason and location, produce a seal image (optionally with
 * the signing date, time and time zone drawn on it), pass it through sec.encode, scale it, place
 * it in a box from SignatureBox and draw it on layer 2, then build the PdfSignature dictionary and
 * call preClose. The decoded seal and, in InsertSignStamp, the box's lower-left corner are kept in
 * fields for the getters. A position of -1 swaps the seal for a 1x1 image.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.IStamp;
import com.garrara.pdfutils.Sign.SignatureBox;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.pdf.PdfDate;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfSignature;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfTemplate;
import com.garrara.utils.DateTime;
import com.garrara.utils.StringUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import javax.imageio.ImageIO;

/**
 * This class applies a stamp to a PDF document.
 */
public class Stamp implements IStamp {
    
    /**
     * Decoded seal image as passed to sec.encode during the last insert call; it stays null until
     * an insert call runs with a position other than -1.
     */
    private BufferedImage seal = null;
    /**
     * Left and bottom of the signature box in PDF points; only InsertSignStamp sets them, so they
     * stay 0 after InsertStamp alone.
     */
    private float sealX = 0.0f;
    private float sealY = 0.0f;
    
    /**
     * @return  Returns the seal.
     */
    @Override
    public BufferedImage getSeal() {
        return seal;
    }
    
    /**
     * @return  Returns the sealX.
     */
    @Override
    public float getSealX() {
        return this.sealX;
    }
    
    /**
     * @return  Returns the sealY.
     */
    @Override
    public float getSealY() {
        return this.sealY;
    }
    
    /**
     * 플러그인 도장 파일 가져오기
     * @return
     */
    @Override
    public String getStampFile(ICertInfo pCertInfo) {
    	// 인증서 정보에 설정된 경로와 도장 이미지명을 읽어온다.
    	String timeStampPath = pCertInfo.getTimeStampPath();
    	String imagePath = pCertInfo.getSealImage();
    	    	
    	// A non-empty configured path is joined to the image name with no separator added, so the
    	// path must end with one, e.g. "seals/" + "seal.png" gives "seals/seal.png".
    	if (timeStampPath != null && !timeStampPath.equalsIgnoreCase("")){
    		return timeStampPath + imagePath;
    	}    	   	
    	
    	// Without a configured path, the image must exist under this resource folder, because
    	// getResource returns null for a missing resource. The whole URL is returned, so the
    	// image also reads from a jar or a folder with spaces.
    	URL imgURL = getClass().getResource("/com/garrara/pdflibs/resources/"+imagePath);
    	
        return imgURL.toString();
    }
    
    /**
     * Inserts the stamp into the specified slot of the PDF document.
     * 
     * @param sap       The PdfSignatureAppearance bean for the document.
     * @param pCertInfo The bean describing what certificate is used to sign the document with stamp.
     * @param chain     The certificate chain.
     * @param contentEstimated
     * @param page_rect The page rectangle.
     * @param PageRotation
     * @param ts        The timestamp.
     * @throws IOException
     * @throws BadElementException
     * @throws DocumentException
     */
    @Override
    public void InsertStamp(PdfSignatureAppearance sap, ICertInfo pCertInfo, 
                            Certificate[] chain, int contentEstimated, Rectangle page_rect,
                            int PageRotation, String ts) throws IOException, BadElementException, DocumentException {
        
        // Reason and location go onto the appearance first because the signature dictionary later
        // copies them back from it.
        sap.setLocation(pCertInfo.getLocation());
        sap.setReason(pCertInfo.getReason());
        
        sap.setAcro6Layers(true);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
        
        Image img = null;
        // The sign date is taken from the appearance as it stands, so the drawn time, the SignDate
        // return value and the dictionary date all come from this one calendar.
        Calendar cal = sap.getSignDate();
        
        // Any position other than -1 draws the seal; -1 takes the else branch with a 1x1 image
        // placed from pCertInfo's own coordinates.
        if (pCertInfo.getPos() != -1) {
            
            boolean dispTimeStamp = pCertInfo.isDisplayTimeStamp();
 
            // The incoming ts only has to be non-empty; its content is replaced by the sign date
            // as date, time and short default time zone name, three parts joined by "|".
            if (dispTimeStamp && ts != null && !ts.equalsIgnoreCase("")) {
                ts = DateTime.getDate(cal.getTime(), "yyyy/MM/dd|HH:mm:ss") + "|" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                float rotate = pCertInfo.getRotate();
                
                BufferedImage bufferedImage =  null;
                // Seal bytes from pCertInfo take precedence; only when they are null is the image
                // read from the location given by getStampFile.
                byte[] sealImage = pCertInfo.getSealImageByte();
                if(sealImage == null) {
                	bufferedImage =  ImageIO.read(Utilities.toURL(getStampFile(pCertInfo)));
                }
                else {
                	ByteArrayInputStream ins = new ByteArrayInputStream(sealImage);
                	bufferedImage =  ImageIO.read(ins);
                }
                                                
                Graphics2D g = bufferedImage.createGraphics();
                
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                
                Font font = pCertInfo.getFont();

                // The rotation is in radians about the image origin and affects only the text,
                // since it is set on the graphics before drawing.
                if (rotate != 0) g.rotate(rotate);
                g.setColor(pCertInfo.getColor());
                g.setFont(font);
                FontRenderContext context = g.getFontRenderContext();
            
                int width = bufferedImage.getWidth();
                
                // Without multiline each "|" becomes a space, so the split yields a single line;
                // with it, date, time and zone go on separate lines.
                if (!pCertInfo.isMultiline()) ts = StringUtils.replaceAll(ts, "|", " ");
                String[] tss = StringUtils.split(ts, "|");
                for (int k = 0; k < tss.length; k++) {
                    Rectangle2D r2d = g.getFont().getStringBounds(tss[k], context);
                    // Each line is centred horizontally and stacked from getTop by getVGap: for a
                    // 200-pixel-wide image and a 120-pixel line, x = (200 - 120)/2 = 40; with top
                    // 30 and gap 15 the baselines fall at 30, 45 and 60.
                    g.drawString(tss[k], (int)((width - r2d.getWidth())/2), (pCertInfo.getTop() + k * pCertInfo.getVGap()));
                }
                    
                g.dispose();
                    
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                // The text is drawn into the loaded seal image itself, which is then written out
                // as PNG bytes so iText can load it.
                ImageIO.write(bufferedImage, "png", byteOut);
                byteOut.flush();
                byteOut.close();
      
                img = Image.getInstance(byteOut.toByteArray());
            } else {
                // Without a timestamp the image is read only from getStampFile, even when seal
                // bytes are set, and is rewritten as PNG.
                BufferedImage ii = ImageIO.read(Utilities.toURL(getStampFile(pCertInfo)));
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ImageIO.write(ii, "png", byteOut);
                byteOut.flush();
                byteOut.close();
            
                img = Image.getInstance(byteOut.toByteArray());
            }
            
            // encode image
            sec ienc = new sec();
      
            // getOriginalData holds the PNG bytes given to Image.getInstance; decoding them again
            // fills the seal field returned by getSeal.
            ByteArrayInputStream bais = new ByteArrayInputStream(img.getOriginalData());
            this.seal = ImageIO.read(bais);
            this.seal.flush();

            // encode receives the current time as text from new Date(), not the sign date held in
            // cal.
            BufferedImage ii = ienc.encode(this.seal, (new Date()).toString());
          
            ByteArrayOutputStream byteOut2 = new ByteArrayOutputStream();
            ImageIO.write(ii, "png", byteOut2);
      
            img = Image.getInstance(byteOut2.toByteArray()); 
            
            // The scale factor is a percentage, and the box size az applies the same factor to the
            // unscaled width and height: a 400x200 image at 25 gives a 100x50 box.
            float wSize = pCertInfo.getScalefactor();
            img.scalePercent(wSize);
      
            Rectangle az = new Rectangle(wSize * img.getWidth()/100, wSize * img.getHeight()/100);

            Rectangle signatureBox;
            
            // When both signature left and top are 0, the preset position number picks the box;
            // any other value uses pCertInfo's own coordinates.
            if (pCertInfo.getSignatureLeft() == 0 && pCertInfo.getSignatureTop() == 0) {
                signatureBox = SignatureBox.getSignatureBox(pCertInfo.getPos(), PageRotation, page_rect, az);
            }
            else {
                signatureBox = SignatureBox.getSignatureBox(pCertInfo, PageRotation, page_rect, az);
            }            
            
            // The visible signature field is always placed on page 1 under the configured
            // signature name.
            sap.setVisibleSignature(signatureBox, 1, pCertInfo.getSignatureName());

            PdfTemplate n2 = sap.getLayer(2);
            // The image is anchored at the lower-left corner of the layer, so the box from
            // SignatureBox decides where it shows on the page.
            img.setAbsolutePosition(0, 0);
            n2.addImage(img);
        } else {
            
            BufferedImage ii = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
          
            ByteArrayOutputStream byteOut2 = new ByteArrayOutputStream();
            ImageIO.write(ii, "png", byteOut2);
      
            img = Image.getInstance(byteOut2.toByteArray());
      
            // With a factor of 0.1 the 1x1 image gives a box of 0.001 by 0.001 points; the image
            // itself is not scaled.
            float wSize = 0.1f;
            Rectangle az = new Rectangle(wSize * img.getWidth()/100, wSize * img.getHeight()/100);
            
            Rectangle signatureBox = SignatureBox.getSignatureBox(pCertInfo, PageRotation, page_rect, az);
                        
            sap.setVisibleSignature(signatureBox, 1, pCertInfo.getSignatureName());

            PdfTemplate n2 = sap.getLayer(2);
            img.setAbsolutePosition(0, 0);
            n2.addImage(img);
        }

        sap.setContact(pCertInfo.getSignerContact());
        sap.setCertificationLevel(pCertInfo.getCertificationLevel());

        PdfSignature dic = null;
        // Detached mode uses the Adobe PPKLite filter with the detached PKCS#7 subfilter;
        // otherwise the PPKMS filter with the SHA-1 PKCS#7 subfilter is used.
        if (pCertInfo.isDetached()) dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
        else dic = new PdfSignature(PdfName.ADOBE_PPKMS, PdfName.ADBE_PKCS7_SHA1);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setContact(sap.getContact());
        // The sign date is also reported back to the caller under the key "SignDate" in yyyy-MM-dd
        // HH:mm:ss form.
        pCertInfo.setReturnValue("SignDate", DateTime.getDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
        dic.setDate(new PdfDate(cal));
        dic.setName(pCertInfo.getSignatureName());

        // The dictionary has to be set before preClose, which writes it into the document.
        sap.setCryptoDictionary(dic);

        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        // Space reserved for /Contents is twice the estimated signature size plus 2, because the
        // signature is written as hex between angle brackets: an estimate of 8192 bytes reserves
        // 16386.
        exc.put(PdfName.CONTENTS, contentEstimated * 2 + 2);
        // After preClose the appearance and layout are fixed, and the caller fills the reserved
        // gap with the signature.
        sap.preClose(exc);
    }
    
    /**
     * Inserts the stamp into the specified slot of the PDF document.
     * 
     * @param sap       The PdfSignatureAppearance bean for the document.
     * @param pCertInfo The bean describing what certificate is used to sign the document with stamp.
     * @param chain     The certificate chain.
     * @param contentEstimated
     * @param page_rect The page rectangle.
     * @param PageRotation
     * @param ts        The timestamp.
     * @param detached  Not used; the signature is always detached.
     * @throws IOException
     * @throws BadElementException
     * @throws DocumentException
     */
    public void InsertSignStamp(PdfSignatureAppearance sap, ICertInfo pCertInfo, 
                            Certificate[] chain, int contentEstimated, Rectangle page_rect,
                            int PageRotation, String ts, boolean detached) throws IOException, BadElementException, DocumentException {
        
        sap.setLocation(pCertInfo.getLocation());
        sap.setReason(pCertInfo.getReason());
        // Unlike InsertStamp, this method sets the sign date to the current time itself, so cal
        // below reflects this call.
        sap.setSignDate(new GregorianCalendar());
        
        sap.setAcro6Layers(true);
        sap.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
        
        Image img = null;
        Calendar cal = sap.getSignDate();
        
        if (pCertInfo.getPos() != -1) {
            
            boolean dispTimeStamp = pCertInfo.isDisplayTimeStamp();
            
            if (dispTimeStamp && ts != null && !ts.equalsIgnoreCase("")) {
                ts = DateTime.getDate(cal.getTime(), "yyyy/MM/dd|HH:mm:ss") + "|" + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                float rotate = pCertInfo.getRotate();
                
                BufferedImage bufferedImage =  null;
                byte[] sealImage = pCertInfo.getSealImageByte();
                if(sealImage == null) {
                	bufferedImage =  ImageIO.read(Utilities.toURL(getStampFile(pCertInfo)));
                }
                else {
                	ByteArrayInputStream ins = new ByteArrayInputStream(sealImage);
                	bufferedImage =  ImageIO.read(ins);
                }
                
                Graphics2D g = bufferedImage.createGraphics();
                
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                
                Font font = pCertInfo.getFont();
                
                if (rotate != 0) g.rotate(rotate);
                g.setColor(pCertInfo.getColor());
                g.setFont(font);
                FontRenderContext context = g.getFontRenderContext();
            
                int width = bufferedImage.getWidth();
                
                if (!pCertInfo.isMultiline()) ts = StringUtils.replaceAll(ts, "|", " ");
                String[] tss = StringUtils.split(ts, "|");
                for (int k = 0; k < tss.length; k++) {
                    Rectangle2D r2d = g.getFont().getStringBounds(tss[k], context);
                    g.drawString(tss[k], (int)((width - r2d.getWidth())/2), (pCertInfo.getTop() + k * pCertInfo.getVGap()));
                }
                    
                g.dispose();
                    
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ImageIO.write(bufferedImage, "png", byteOut);
                byteOut.flush();
                byteOut.close();
      
                img = Image.getInstance(byteOut.toByteArray());
            } else {
                BufferedImage ii = ImageIO.read(Utilities.toURL(getStampFile(pCertInfo)));
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ImageIO.write(ii, "png", byteOut);
                byteOut.flush();
                byteOut.close();
                
                img = Image.getInstance(byteOut.toByteArray());
            }
            
            // encode image
            sec ienc = new sec();
            
            ByteArrayInputStream bais = new ByteArrayInputStream(img.getOriginalData());
            this.seal = ImageIO.read(bais);
            this.seal.flush();
            
            BufferedImage ii = ienc.encode(this.seal, (new Date()).toString());
            ByteArrayOutputStream byteOut2 = new ByteArrayOutputStream();
            ImageIO.write(ii, "png", byteOut2);
            
            img = Image.getInstance(byteOut2.toByteArray());
      
            float wSize = pCertInfo.getScalefactor();
            img.scalePercent(wSize);
            
            Rectangle signatureBox;
            Rectangle az = new Rectangle(wSize * img.getWidth()/100, wSize * img.getHeight()/100);
            
            if (pCertInfo.getSignatureLeft() == 0 && pCertInfo.getSignatureTop() == 0) {
                signatureBox = SignatureBox.getSignatureBox(pCertInfo.getPos(), PageRotation, page_rect, az);
            }
            else {
                signatureBox = SignatureBox.getSignatureBox(pCertInfo, PageRotation, page_rect, az);
            }
            
            // The box's left and bottom are kept for getSealX and getSealY; only this method
            // records them.
            sealX = signatureBox.getLeft();
            sealY = signatureBox.getBottom();
            
            sap.setVisibleSignature(signatureBox, 1, pCertInfo.getSignatureName());
            
            PdfTemplate n2 = sap.getLayer(2);
            img.setAbsolutePosition(0, 0);
            n2.addImage(img);
        } else {
            BufferedImage ii = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
            ByteArrayOutputStream byteOut2 = new ByteArrayOutputStream();
            ImageIO.write(ii, "png", byteOut2);
      
            img = Image.getInstance(byteOut2.toByteArray());
            float wSize = 0.1f;
            Rectangle az = new Rectangle(wSize * img.getWidth()/100, wSize * img.getHeight()/100);
            
            Rectangle signatureBox = SignatureBox.getSignatureBox(pCertInfo, PageRotation, page_rect, az);
            
            sap.setVisibleSignature(signatureBox, 1, pCertInfo.getSignatureName());

            PdfTemplate n2 = sap.getLayer(2);
            img.setAbsolutePosition(0, 0);
            n2.addImage(img);
        }

        sap.setContact(pCertInfo.getSignerContact());
        sap.setCertificationLevel(pCertInfo.getCertificationLevel());

        // detached signature by default
        PdfSignature dic = new PdfSignature(PdfName.ADOBE_PPKLITE, PdfName.ADBE_PKCS7_DETACHED);
        dic.setReason(sap.getReason());
        dic.setLocation(sap.getLocation());
        dic.setContact(sap.getContact());
        
        dic.setDate(new PdfDate(sap.getSignDate()));
        pCertInfo.setReturnValue("SignDate", DateTime.getDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss"));
        dic.setDate(new PdfDate(cal));
        
        // The dictionary name is the signing certificate's subject DN when a certificate helper is
        // present; otherwise no name is set, whereas InsertStamp uses the signature name.
        if (pCertInfo.getPdfSignCertUtil() != null) {
            dic.setName(pCertInfo.getPdfSignCertUtil().getSubjectDN());
        }

        sap.setCryptoDictionary(dic);
        
        HashMap<PdfName, Integer> exc = new HashMap<PdfName, Integer>();
        // Same reservation as in InsertStamp: twice the estimate plus 2 for the hex-encoded
        // contents.
        exc.put(PdfName.CONTENTS, contentEstimated * 2 + 2);
        sap.preClose(exc);
        
    }
    
    /**
     * Returns false only when both low bits of the encryption setting are set: 1 or 2 give true,
     * while 3 and 11 give false.
     */
    public boolean isAllowEncryptAlgorihtm(ICertInfo pCertInfo) {
        if ((pCertInfo.getPdfEncryption() & 3) == 3) return false;
        
        return true;
    }
}
