/*
 * Entry point for signing a PDF, which passes every request to one SignPdf instance created in the
 * constructor. Input comes as an in-memory ByteArrayOutputStream or as a file path, and output
 * goes to any OutputStream or to a ByteArrayOutputStream. The shorter overloads set
 * removeBookMarkAll to false and startWith to null, so each family leads into one five-argument
 * method that makes the actual call.
 */
package com.garrara.pdfutils.Sign.servlet;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.ISignPdf;
import com.garrara.pdfutils.Sign.Interface.ISignPdfServlet;
import com.garrara.pdfutils.Sign.SignPdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Pdf파일전자서명 메인 진입점
 */
public class SignPdfServlet implements ISignPdfServlet {

    /**
     * Assigned once in the constructor and shared by all calls on this object.
     */
    private ISignPdf signpdf = null;

    public SignPdfServlet() {
        this.signpdf=new SignPdf();
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo) throws Exception {
        this.Sign(pdfByteArrayOutputStream,outputStream,certInfo,false,null);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo,String startWith) throws Exception {
        this.Sign(pdfByteArrayOutputStream,outputStream,certInfo,false,startWith);

    }

    /**
     * Chosen when the output's static type is OutputStream; a variable typed ByteArrayOutputStream
     * selects the ByteArrayOutputStream family instead, which reaches a different SignPdf
     * overload.
     */
    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {
        this.signpdf.Sign(pdfByteArrayOutputStream,outputStream,certInfo,removeBookMarkAll,startWith);
    }


    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStream, ICertInfo certInfo) throws Exception {
        this.Sign(pdfByteArrayOutputStream,byteArrayOutputStream,certInfo,false,null);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStream, ICertInfo certInfo,String startWith) throws Exception {
        this.Sign(pdfByteArrayOutputStream,byteArrayOutputStream,certInfo,false,startWith);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStream, ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {
        this.signpdf.Sign(pdfByteArrayOutputStream,byteArrayOutputStream,certInfo,removeBookMarkAll,startWith);
    }

    @Override
    public void Sign(String infs, OutputStream outputStream, ICertInfo certInfo) throws Exception {
        this.Sign(infs,outputStream,certInfo,false,null);
    }

    @Override
    public void Sign(String infs, OutputStream outputStream, ICertInfo certInfo, String startWith) throws Exception {
        this.Sign(infs,outputStream,certInfo,false,startWith);
    }


    /**
     * The path is opened as a FileInputStream here, so a missing or unreadable file fails with an
     * exception before SignPdf is reached; the open stream is what SignPdf receives as input.
     */
    @Override
    public void Sign(String infs, OutputStream outputStream, ICertInfo certInfo, boolean removeBookMarkAll, String startWith) throws Exception {
        FileInputStream fin = new FileInputStream(infs);
        this.signpdf.Sign(fin,outputStream,certInfo,removeBookMarkAll,startWith);
    }

}
