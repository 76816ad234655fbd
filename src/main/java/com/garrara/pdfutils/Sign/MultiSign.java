/*
 * Signs a PDF held in memory with one certificate and writes the signed result to a caller's
 * stream, which is always closed at the end. multiSign opens the bytes with the owner password,
 * starts an append-mode signature stamper and sets the reason and location. It then has
 * setSignatureAppearance build the visible box on page 1, and passes everything to the project's
 * MakeSignature for a detached CMS signature. The appearance is either a near-invisible one-pixel
 * image or a seal picture. The seal comes from bytes or from a file found through getStampFile,
 * optionally with the current time drawn on it. setVisibleSignature must come before getLayer(2),
 * because the layer belongs to the box it defines.
 */
package com.garrara.pdfutils.Sign;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.security.MakeSignature;
import com.garrara.pdfutils.sec;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Utilities;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.security.ExternalDigest;
import com.itextpdf.text.pdf.security.ExternalSignature;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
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
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class MultiSign {



  /**
   * The certificate chain holds only the signer's own certificate. Because of the finally block,
   * out is closed whether signing succeeds or throws, so callers cannot write to it afterwards.
   */
  public  void multiSign (ByteArrayOutputStream pdf, OutputStream out,ICertInfo certInfo)throws Exception{
    try {
        PrivateKey pk = certInfo.getPdfSignCertUtil().getPrivateKey();
        Certificate[] chain = new Certificate[1];
        chain[0] = certInfo.getPdfSignCertUtil().getX509Certificate();
        // The owner password is passed so that an input already encrypted with it can be opened
        // with full rights and stamped.
        PdfReader reader=new PdfReader(pdf.toByteArray(),certInfo.getOwnerPassword().getBytes());
        // The '\0' keeps the input's PDF version, null keeps the temporary data in memory, and
        // true appends a new revision so earlier revisions and signatures stay intact.
        PdfStamper stamper = PdfStamper.createSignature(reader, out, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();
        appearance.setReason(certInfo.getReason());
        appearance.setLocation(certInfo.getLocation());
        // Only page 1's size and rotation are used, matching the page number given to
        // setVisibleSignature below.
        setSignatureAppearance(appearance,certInfo,reader.getPageSize(1),reader.getPageRotation(1));
        // The digest algorithm name comes from certInfo. The provider named "SC" must be
        // registered with java.security, or signing fails.
        ExternalSignature es = new PrivateKeySignature(pk, certInfo.getDigestAlgorithm(), "SC");
        ExternalDigest digest =new BouncyCastleDigest();
        MakeSignature makeSignature=new MakeSignature();

        // No CRL, OCSP or timestamp clients are given, and an estimated size of 0 leaves the
        // reserved signature space to the library's default.
        makeSignature.signDetached(appearance, digest, es, chain,
                null, null, null, 0,com.itextpdf.text.pdf.security.MakeSignature.CryptoStandard.CMS);
        out.flush();
    } finally {
        out.close();
    }
  }

    private void setSignatureAppearance(PdfSignatureAppearance appearance,ICertInfo certInfo,Rectangle pageSize,int pageRotation) throws Exception {
        appearance.setRenderingMode(PdfSignatureAppearance.RenderingMode.GRAPHIC_AND_DESCRIPTION);
        // A position of -1 selects the hidden look; every other value builds a seal image.
        if (certInfo.getPossition()==-1){
            // practically invisible signature: a 1x1 image scaled down to 0.1%
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", baos);

            Image img=Image.getInstance(baos.toByteArray());

            float scalefactor=.1F;
            // With a 1x1 image and factor .1, the box is .1*1/100 = 0.001 points square, too small
            // to see.
            Rectangle signrec=new Rectangle(scalefactor*img.getWidth()/100F,scalefactor*img.getHeight()/100F);
            Rectangle rectangle = SignatureBox.getSignatureBox(certInfo, pageRotation, pageSize,signrec);
            appearance.setVisibleSignature(rectangle, 1, certInfo.getSignatureName());
            // Layer 2 carries the drawn content; the image sits at the box's lower-left corner
            // (0,0).
            PdfTemplate layer = appearance.getLayer(2);
            img.setAbsolutePosition(0 ,0);
            layer.addImage(img);
        }else {
            boolean dispTimeStamp=certInfo.isDisplayTimeStamp();
            Image img=null;
            BufferedImage bi=null;
            // Seal bytes from certInfo take precedence; the file named by getStampFile is read
            // only when they are null.
            byte[] sealBytes=certInfo.getSealImageByte();
            if (sealBytes==null){
                bi = ImageIO.read(Utilities.toURL(getStampFile(certInfo)));
            }else {
                ByteArrayInputStream bais = new ByteArrayInputStream(sealBytes);
                bi = ImageIO.read(bais);
            }

            if (dispTimeStamp){
                // The '|' characters separate date, time and the zone's short name so they can be
                // drawn as up to three lines.
                String timeStamp = DateTime.getDateTime("yyyy/MM/dd|HH:mm:ss")+"|"+ TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                float rotate=certInfo.getRotate();

                // draw the time stamp text centered onto the seal image
                Graphics2D g = bi.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
                Font font=certInfo.getFont();
                if (rotate!=0){
                    // Graphics2D.rotate takes radians and turns around the image origin, so every
                    // line drawn afterwards is rotated too.
                    g.rotate(rotate);
                }
                g.setColor(certInfo.getColor());
                g.setFont(font);
                FontRenderContext frc = g.getFontRenderContext();
                int w=bi.getWidth();
                if (!certInfo.isMultiline()){
                    // In single-line mode the separators become spaces, so the split below yields
                    // one piece.
                    timeStamp= StringUtils.replaceAll(timeStamp,"|"," ");
                }
                String[] text = StringUtils.split(timeStamp, "|");
                for (int i = 0; i < text.length; i++) {
                    Rectangle2D bounds = g.getFont().getStringBounds(text[i], frc);
                    // Each line is centred horizontally: for an image 200 wide and text 80 wide, x
                    // = (200-80)/2 = 60. The baseline y is top plus vGap times the line index.
                    g.drawString(text[i], (int) ((w - bounds.getWidth()) / 2), certInfo.getTop()+certInfo.getVGap()*i);
                }
                g.dispose();
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bi, "png", baos);
            baos.flush();
            baos.close();
            // The BufferedImage is encoded to PNG bytes because iText's Image is built from
            // encoded data.
            img=Image.getInstance(baos.toByteArray());
            // embed the current date into the image data
            sec imgsec=new sec();
            // The PNG is read back from the iText image's original bytes so it can be passed to
            // imgsec.encode.
            ByteArrayInputStream im = new ByteArrayInputStream(img.getOriginalData());
            BufferedImage image1 = ImageIO.read(im);
            image1.flush();
            BufferedImage edbimage=imgsec.encode(image1,new Date().toString());
            ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
            ImageIO.write(edbimage, "png", baos1);
            img=Image.getInstance(baos1.toByteArray());
            float scalefactor=certInfo.getScalefactor();
            img.scalePercent(scalefactor);
            // scalePercent takes a percentage: at 50, a 200x100 image gives a 100x50 box, the same
            // size the image is drawn at.
            Rectangle signrec=new Rectangle(scalefactor*img.getWidth()/100F,scalefactor*img.getHeight()/100F);

            Rectangle rectangle ;
            // When both explicit coordinates are 0, the box is placed by the named position from
            // getPos; otherwise by certInfo's coordinates.
            if (certInfo.getSignatureLeft() == 0 && certInfo.getSignatureTop() == 0){
                rectangle = SignatureBox.getSignatureBox(certInfo.getPos(), pageRotation, pageSize,signrec );
            } else {
                rectangle = SignatureBox.getSignatureBox(certInfo, pageRotation, pageSize,signrec);
            }

            appearance.setVisibleSignature(rectangle, 1, certInfo.getSignatureName());
            PdfTemplate layer = appearance.getLayer(2);
            img.setAbsolutePosition(0 ,0);
            layer.addImage(img);
        }
    }
    /**
     * A non-empty path is joined to the name with no separator, so it must end with one. A
     * resource that is not found makes getResource return null, and toString() then throws. The
     * resource's URL is kept whole, so it also reads from a jar or a folder with spaces.
     */
    public String getStampFile(ICertInfo info) {
        String path=info.getTimeStampPath();
        String name=info.getSealImage();
        if (path==null || path.equalsIgnoreCase("") ){
            String url = getClass().getResource("/com/garrara/pdflibs/resources/" + name).toString();
            return url;
        }
        return path+name;
    }
}
