/*
 * Builds and sends the bind message of the socket exchange, then reads and checks its reply.
 * getBindResponse calls toBytes, which calls Sign to sign RandChallenge with the signing key and
 * wrap the signature in DER. It writes the framed request, reads a five-byte header and then the
 * body, and passes both to a BindResponse built with the key-management certificate. That response
 * decrypts the symmetric key, and the call throws unless the status is granted and the key hash
 * matches.
 */
package com.garrara.pdfutils.socket;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSequenceGenerator;
import com.garrara.pdfutils.Sign.ByteUtils;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.utils.ByteUtil;
import com.garrara.utils.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BindRequest {
	
	protected static final Log log 	= LogFactory.getLog(BindRequest.class);
	
	private OutputStream connOutputStream = null;
	private InputStream 	connInputStream = null;
	
	/**
	 * Command byte written after the length prefix; the reply must carry code 211 for BindResponse
	 * to accept it.
	 */
	private final int 	TSABindReq 			= 210;
	private final SignCertUtil signCert;
	private final SignCertUtil kmCert;
	private final String SignatureAlgorithm;
	
	private byte[] RandChallenge 		= null;
	private byte[] SignedRandChallenge 	= null;
	
	private final int  	MAX_LEN				= 1024;
	
	public BindRequest(OutputStream connOutputStream, InputStream connInputStream, SignCertUtil signCert, SignCertUtil kmCert, String SignatureAlgorithm, byte[] RandChallenge)
	{
		this.connOutputStream 	= connOutputStream;
		this.connInputStream 	= connInputStream;
		
		this.signCert 			= signCert;
		this.kmCert 			= kmCert;
		this.RandChallenge 		= RandChallenge;
		
		this.SignatureAlgorithm = SignatureAlgorithm;
	}
	
	/**
	 * Stores the DER encoding of SEQUENCE { SEQUENCE { OID }, BIT STRING signature } in
	 * SignedRandChallenge. The same SignatureAlgorithm string goes to Signature.getInstance and to
	 * ASN1ObjectIdentifier, so it must be a dotted OID that the provider also accepts as an
	 * algorithm name, or one of them throws and the failure is rethrown wrapped.
	 */
	private void Sign() throws Exception
	{
		try {
			Signature signature = Signature.getInstance(SignatureAlgorithm);
			signature.initSign(signCert.getPrivateKey());
			signature.update(RandChallenge);
			byte[] sig = signature.sign();
			DERBitString bitString = new DERBitString( sig );
			
			ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(SignatureAlgorithm);
			ASN1EncodableVector oidVector = new ASN1EncodableVector();
			oidVector.add(oid);
			DERSequence oidSequence = new DERSequence(oidVector);
			
			ByteArrayOutputStream oo = new ByteArrayOutputStream();
			DERSequenceGenerator generator = new DERSequenceGenerator( oo );
			
			generator.addObject( oidSequence );
			generator.addObject( bitString );
			generator.close();
					
			// Parsing the generated bytes and encoding them again as DER stores the canonical DER
			// form of the sequence.
			ASN1Primitive seq = DERSequence.fromByteArray( oo.toByteArray() );
			SignedRandChallenge = seq.getEncoded("DER");
		} catch (Exception e) {
			throw new Exception(e);
		}		
	}
	
	/**
	 * Signs again on every call, then frames the message as length prefix, one command byte, body;
	 * the length counts the command byte, so a 300-byte signed challenge is sent with length 301.
	 */
	public byte[] toBytes() throws Exception
	{	
		this.Sign();
		
		int len = SignedRandChallenge.length + 1;
		byte[] lenToByte = ByteUtil.intToByteArray(len);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(lenToByte);
		bos.write(TSABindReq);
		bos.write(SignedRandChallenge);
		bos.flush(); bos.close();
		return bos.toByteArray();
	}
	
	public BindResponse getBindResponse() throws IOException, NoSuchAlgorithmException, SignatureException, InvalidKeyException, Exception 
	{
		long startTime = System.currentTimeMillis();
		
		byte[] req = toBytes();
		
		BindResponse bindResponse = new BindResponse(kmCert);
		
		connOutputStream.write(req);
		connOutputStream.flush();
		
		int bytesRead = 0;
		// The header is a length prefix plus one response code byte; a single read must return all
		// five bytes or the call fails.
		byte[] header = new byte[5];
		
		bytesRead =  connInputStream.read(header, 0, header.length);
		
		if (bytesRead == -1 || bytesRead != 5) 
		{
			log.error("Bind Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
			throw new Exception("Bind Response 응답 전문헤더가 없거나 길이가 5가 아닙니다.");
		}
		
		bindResponse.setHeader(header);
		// The announced length includes the code byte, so a header length of 301 means 300 body
		// bytes still to read.
		int len = bindResponse.getDataLength()-1; 
		
		String ss = "[" + ByteUtils.toHexString(header) + "], [";
		ss += ByteUtils.toHexString(header, 0, 4) + "], [";
		ss += ByteUtils.toHexString(header, 4, 1) + "], [";
		ss += String.valueOf(len) + "]";
		log.debug(ss);
		
		byte[] data = new byte[len]; bytesRead = 0; int cnt = 0;
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Reads may return fewer bytes than asked, so chunks are gathered until exactly len bytes
		// have arrived or the stream ends; any other total fails the check below.
		while((bytesRead = connInputStream.read(data, 0, data.length)) >= 0) 
		{
			cnt += bytesRead;
			baos.write(data, 0, bytesRead);
			
			log.debug("Bind Response ==> 전송 받을 데이터 길이: " + len + ", 현재 전송 받은 데이터 길이: " + bytesRead + ", 누적된 데이터 길이: " + cnt);
			log.debug("Bind Response ==> 현재 전송 받은 데이터: " + new String(Hex.encode(data)).toUpperCase());
			
			data = new byte[len];
			if(cnt == len) break;
			else if( cnt < len) data = new byte[len];
		}
		
		bytesRead = cnt;
		data = baos.toByteArray();
		
		if (bytesRead == -1 || bytesRead != len) 
		{
			log.error("Bind Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
			throw new Exception("Bind Response 응답 전문이 없거나 길이가 헤더에 정의된 길이와 다릅니다.");
		}
		
		// The body is parsed and the key decrypted before the status is examined, so a body that
		// cannot be parsed or decrypted throws here rather than reporting its status text.
		bindResponse.setData(data);
		bindResponse.MakeSymmetryKeyValue();
		
		if (!bindResponse.isValidResponse()) 
		{
			log.error("Bind Request Error: " + bindResponse.getStatusText());
			log.error("Bind Request: " + new String(Hex.encode(req)));
			log.error(ss); 
	    	
			if(data != null) log.error("Data: " + new String(Hex.encode(data))); 
			else log.error("Data: NULL"); 
			
			throw new Exception(bindResponse.getStatusText());
		}
		
		// Compares the SHA-1 of the decrypted key with the hash carried in the reply.
		if(!bindResponse.isValidKeyHash())
		{
			log.error("대칭키의 해시값이 일치하지 않습니다.");
			log.error("Request: " + new String(Hex.encode(req)));
			log.error(ss); 
			
			if(data != null) log.error("Data: " + new String(Hex.encode(data))); 
			else log.error("Data: NULL"); 
			
			throw new Exception("대칭키의 해시값이 일치하지 않습니다.");
		}
		
		log.debug("Bind Request 실행 시간: " + (System.currentTimeMillis() - startTime) + " ms");
		return bindResponse;
	}
	
}
