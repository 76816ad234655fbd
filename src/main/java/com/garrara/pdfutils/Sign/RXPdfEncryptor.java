/*
 * Encrypts a PDF with iText's standard security handler and writes it to a stream. Every overload
 * fills in defaults and funnels into the first, reader-based method. Omitted values become
 * permissions 2564, 128-bit standard encryption and a fixed built-in owner password. The user
 * password is null when omitted, so the document opens without one. The reader and the output
 * stream are both closed when done.
 */
package com.garrara.pdfutils.Sign;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class RXPdfEncryptor {

  public static void encrypt(PdfReader reader,OutputStream out,int permision,int alg,String userPassword,String ownerPassword)throws Exception{
      // An empty or missing user password becomes null, so no password is needed to open the
      // result.
      byte[] upwd=(userPassword== null || "".equals(userPassword))?null:userPassword.getBytes();
      // An empty or missing owner password is replaced by the same fixed default the shorter
      // overloads pass.
      byte[] opwd=(ownerPassword== null || "".equals(ownerPassword))?"owner-password".getBytes():ownerPassword.getBytes();
      PdfStamper estamper = new PdfStamper(reader, out);
      estamper.setEncryption(upwd,opwd,permision, alg);
      // Closing the stamper writes the encrypted file; only then are the reader and stream
      // released.
      estamper.close();
      reader.close();
      out.flush();
      out.close();
  }

    public static void encrypt(ByteArrayOutputStream in,OutputStream out,int permision,int alg,String userPassword,String ownerPassword)throws Exception{

            byte[] opwd=(ownerPassword== null || "".equals(ownerPassword))?"owner-password".getBytes():ownerPassword.getBytes();
            // The input is opened with the owner password (or the default), so a file already
            // protected by that password can be read and re-encrypted.
            PdfReader reader=new PdfReader(in.toByteArray(),opwd);
           encrypt( reader,out, permision, alg,  userPassword,  ownerPassword);

    }

    // default permissions: 2564
    public static void encrypt(ByteArrayOutputStream in,OutputStream out,int alg,String userPassword,String ownerPassword)throws Exception{
        encrypt( in,out,2564 ,alg,  userPassword,  ownerPassword);
    }
    public static void encrypt(ByteArrayOutputStream in,OutputStream out,String userPassword,String ownerPassword)throws Exception{
       // Without an algorithm the 128-bit standard encryption is used.
       encrypt(in,out,PdfWriter.STANDARD_ENCRYPTION_128,userPassword,ownerPassword);
    }
    public static void encrypt(ByteArrayOutputStream in,OutputStream out,String userPassword)throws Exception{
     encrypt(in,out,userPassword,"owner-password");
    }
    public static void encrypt(ByteArrayOutputStream in,OutputStream out)throws Exception{
      // A null user password gives a document that opens without a password but keeps the default
      // owner password.
      encrypt(in, out,null);
    }
    public static void encrypt(PdfReader reader,OutputStream out,int alg,String userPassword,String ownerPassword)throws Exception{
        encrypt( reader,out,2564 ,alg,  userPassword,  ownerPassword);
    }
    public static void encrypt(PdfReader reader,OutputStream out,String userPassword,String ownerPassword)throws Exception{
       encrypt(reader,out,PdfWriter.STANDARD_ENCRYPTION_128,userPassword,ownerPassword);
    }
    public static void encrypt(PdfReader reader,OutputStream out,String userPassword)throws Exception{
     encrypt(reader,out,userPassword,"owner-password");
    }
    public static void encrypt(PdfReader reader,OutputStream out)throws Exception{
      encrypt(reader, out,null);
    }

}
