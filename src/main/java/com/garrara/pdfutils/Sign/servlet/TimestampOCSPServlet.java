/*
 * Entry point for time-stamping a PDF, built like the signing servlet but passing calls to one
 * TimestampOCSP instance. Three families take a file path with an OutputStream, an in-memory PDF
 * with a ByteArrayOutputStream, or an in-memory PDF with any OutputStream. In each family the
 * shorter overloads set removeBookMarkAll to false and startWith to null and call the six-argument
 * variant, which makes the family's only call into TimestampOCSP.
 */
package com.garrara.pdfutils.Sign.servlet;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.ITimestampOCSP;
import com.garrara.pdfutils.Sign.Interface.ITimestampOCSPServlet;
import com.garrara.pdfutils.Sign.TimestampOCSP;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.OutputStream;

public class TimestampOCSPServlet  implements ITimestampOCSPServlet {

    /**
     * Created once in the constructor and reused for every call on this object.
     */
    private ITimestampOCSP tsapdf = null;

    public TimestampOCSPServlet() {
        this.tsapdf=new TimestampOCSP();
    }



    @Override
    public void Sign(String infs, OutputStream outputStreamout, ICertInfo certInfo, boolean withOCSP) throws Exception {
        this.Sign(infs,outputStreamout,certInfo,withOCSP,false,null);
    }

    @Override
    public void Sign(String infs, OutputStream outputStreamout, ICertInfo certInfo, boolean withOCSP, String startWith) throws Exception {
        this.Sign(infs,outputStreamout,certInfo,withOCSP,false,startWith);
    }

    /**
     * Opens the path as a FileInputStream, so a missing file throws before TimestampOCSP runs; the
     * open stream becomes its input.
     */
    @Override
    public void Sign(String infs, OutputStream outputStreamout, ICertInfo certInfo, boolean withOCSP, boolean removeBookMarkAll, String startWith) throws Exception {
        FileInputStream fin = new FileInputStream(infs);
        this.tsapdf.Sign(fin,outputStreamout,certInfo,removeBookMarkAll,startWith);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStreamout, ICertInfo certInfo, boolean withOCSP) throws Exception {
        this.Sign(pdfByteArrayOutputStream,byteArrayOutputStreamout,certInfo,withOCSP,false,null);

    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStreamout, ICertInfo certInfo, boolean withOCSP, String startWith) throws Exception {
        this.Sign(pdfByteArrayOutputStream,byteArrayOutputStreamout,certInfo,withOCSP,false,startWith);

    }

    /**
     * Selected when both stream arguments are statically typed ByteArrayOutputStream; it reaches
     * the ByteArrayOutputStream-output overload of TimestampOCSP.
     */
    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, ByteArrayOutputStream byteArrayOutputStreamout, ICertInfo certInfo, boolean withOCSP, boolean removeBookMarkAll, String startWith) throws Exception {
        this.tsapdf.Sign(pdfByteArrayOutputStream,byteArrayOutputStreamout,certInfo,removeBookMarkAll,startWith);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo, boolean withOCSP) throws Exception {
        this.Sign(pdfByteArrayOutputStream,outputStream,certInfo,withOCSP,false,null);
    }

    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo, boolean withOCSP, String startWith) throws Exception {
        this.Sign(pdfByteArrayOutputStream,outputStream,certInfo,withOCSP,false,startWith);
    }

    /**
     * Selected when the output is typed as a general OutputStream, such as a file or network
     * stream, rather than a ByteArrayOutputStream.
     */
    @Override
    public void Sign(ByteArrayOutputStream pdfByteArrayOutputStream, OutputStream outputStream, ICertInfo certInfo, boolean withOCSP, boolean removeBookMarkAll, String startWith) throws Exception {
        this.tsapdf.Sign(pdfByteArrayOutputStream,outputStream,certInfo,removeBookMarkAll,startWith);
    }
}
