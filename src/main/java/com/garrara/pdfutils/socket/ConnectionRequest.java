/*
 * Builds and sends the connection message and reads its reply. The two setters supply DER-encoded
 * signing and key-management certificates. toBytes wraps them in a DER sequence and frames it with
 * a length prefix and the 208 command byte. getConnectionResponse writes that frame, reads a
 * five-byte header and the body it announces, and returns a ConnectionResponse only when the
 * response code matches.
 */
package com.garrara.pdfutils.socket;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERSequence;
import com.garrara.pdfutils.Sign.ByteUtils;
import com.garrara.utils.ByteUtil;
import com.garrara.utils.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionRequest {
	
	protected static final Log log 	= LogFactory.getLog(ConnectionRequest.class);
	
	private OutputStream 	connOutputStream = null;
	private InputStream 	connInputStream = null;
	
	private byte[] signCert;
	private byte[] kmCert;
	
	private final int 	TSAConnReq 	= 208;
	private final int  	MAX_LEN		= 1024;
	
	public ConnectionRequest(OutputStream connOutputStream, InputStream connInputStream) {
		this.connOutputStream 	= connOutputStream;
		this.connInputStream 	= connInputStream;
		this.signCert 			= null;
		this.kmCert 			= null;
	}
	
	public void setSignCert(byte[] signCert)
	{
		this.signCert = signCert;
	}
	
	public void setKmCert(byte[] kmCert)
	{
		this.kmCert = kmCert;
	}
	
	/**
	 * Both setters must be called first; each array is parsed as an ASN.1 object, so bytes that
	 * are not a complete encoding throw IOException. The framed length counts the command byte
	 * plus the sequence.
	 */
	public byte[] toBytes() throws IOException
	{		
		ASN1EncodableVector asnVector = new ASN1EncodableVector();
		asnVector.add(ASN1Primitive.fromByteArray(this.signCert));
		asnVector.add(ASN1Primitive.fromByteArray(this.kmCert));
		
		DERSequence seq  = new DERSequence(asnVector);
		
		byte[] req = seq.getEncoded("DER");
		
		int len = req.length + 1;
		byte[] lenToByte = ByteUtil.intToByteArray(len);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(lenToByte);
		bos.write(TSAConnReq);
		bos.write(req);
		bos.flush(); bos.close();
		return bos.toByteArray();
	}
	
	public ConnectionResponse getConnectionResponse() throws IOException, Exception
	{
		long startTime = System.currentTimeMillis();
		byte[] req = toBytes();
		
		ConnectionResponse connResponse = new ConnectionResponse();
		
		connOutputStream.write(req);
		connOutputStream.flush();
		
		int bytesRead = 0;
		byte[] header = new byte[5];
		
		// A single read must return the whole five-byte header; a shorter read fails even if the
		// rest would follow.
		bytesRead =  connInputStream.read(header, 0, header.length);
		
		if (bytesRead == -1 || bytesRead != 5) 
		{
			log.error("Connection Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
			throw new Exception("Connection Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
		}
		
		connResponse.setHeader(header);
		// Body size is the announced length minus the code byte.
		int len = connResponse.getDataLength()-1; 
		
		String ss = "[" + ByteUtils.toHexString(header) + "], [";
		ss += ByteUtils.toHexString(header, 0, 4) + "], [";
		ss += ByteUtils.toHexString(header, 4, 1) + "], [";
		ss += String.valueOf(len) + "]";
		log.debug(ss);
		
		byte[] data = new byte[len]; bytesRead = 0; int cnt = 0;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Gathers chunks until exactly len bytes arrive or the stream ends; the length check below
		// rejects any other total.
		while((bytesRead = connInputStream.read(data, 0, data.length)) >= 0) 
		{
			cnt += bytesRead;
			baos.write(data, 0, bytesRead);
			data = new byte[len];
			if(cnt == len) break;
			else if( cnt < len) data = new byte[len];
		}
		
		bytesRead = cnt;
		data = baos.toByteArray();
		
		if (bytesRead == -1 || bytesRead != len) 
		{
			log.error("Connection Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
			throw new Exception("Connection Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
		}
		
		// The body is stored raw and not parsed; only the response code taken from the header is
		// validated next.
		connResponse.setData(data);
		
		if (!connResponse.isValidResponse()) 
		{
			log.error("Connection Response Code is invalid!!!");
			log.error("Connection Request: " + new String(Hex.encode(req)));
			log.error(ss); 
	    	
			if(data != null) log.error("Data: " + new String(Hex.encode(data))); 
			else log.error("Data: NULL"); 
			
			throw new Exception("Connection Response Code is invalid!!!");
		}
		
		log.debug("Connection Request 실행 시간: " + (System.currentTimeMillis() - startTime) + " ms");
		return connResponse;
	}
}
