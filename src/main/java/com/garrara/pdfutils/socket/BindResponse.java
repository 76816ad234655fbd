/*
 * Holds one bind reply and decodes it. setHeader takes the response code and length from the
 * five-byte header, and setData parses the body into the ASN.1 sequence kept in seq. Element 0 of
 * that sequence is the status, and element 1 is a sequence of the RSA-encrypted symmetric key (bit
 * string) and its hash (octet string). MakeSymmetryKeyValue must run after setData and before
 * isValidKeyHash, which hashes the decrypted key.
 */
package com.garrara.pdfutils.socket;

import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.crypto.AsymmetricBlockCipher;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.util.PrivateKeyFactory;
import com.garrara.pdfutils.Sign.SignCertUtil;
import com.garrara.utils.ByteUtil;
import com.garrara.utils.Hex;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BindResponse {
	
	protected static final Log log 	= LogFactory.getLog(BindResponse.class);
	
	private final int TSABindResp 	= 211;
	
	private int tsaBindResp 		= 0;
	private final SignCertUtil kmCert;
	private byte[] Header = new byte[5];
	private byte[] Data = null;
	private byte[] SymmetricKey = null;
	private int DataLength = 0;
	
	/**
	 * Set by setData; every status and key accessor reads it, so none of them works before
	 * setData.
	 */
	ASN1Sequence seq = null;

	public BindResponse(SignCertUtil kmCert) {
		this.kmCert 		= kmCert;
		this.tsaBindResp 	= 0;
		
		Header = new byte[5];
		Data = null;
		
		DataLength = 0;
	}
	
	public void setHeader(byte[] header)
	{
		Header = header;
		
		DataLength = ByteUtil.getLength(Header);
		tsaBindResp = ByteUtil.getResponseCode(Header);
		// Preallocated to the length minus the code byte; setData replaces it with the received
		// body.
		Data = new byte[DataLength - 1];
	}
	
	public byte[] getHeader()
	{
		return Header;
	}
	
	public void setData(byte[] data) throws Exception
	{
		try {
			Data = data;
			
			seq = (ASN1Sequence) DERSequence.fromByteArray( Data );
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
	}
	
	public byte[] getData()
	{
		return Data;
	}
	
	public int getTSABindResp() {
		return tsaBindResp;
	}
	
	public int getDataLength() {
		return DataLength;
	}

	/**
	 * Needs both the header code to be 211 and the status parsed from the body to be 0.
	 */
	public boolean isValidResponse()
	{
		if(tsaBindResp == TSABindResp && getStatus() == 0)  return true; // 상태값이 Granted(0)일 때만 승인
		
		return false;
	}
	
	public int getStatus() //Bind Response 상태값
	{
		// Reads element 0 through its decimal text form, so a first element that does not print as
		// a number throws NumberFormatException.
		return Integer.parseInt(seq.getObjectAt(0).toASN1Primitive().toString());
	}
	
	public String getStatusText() //Bind Response 상태값
	{
		int status = getStatus();
		String s = ""; 
		
		if(status == 0) s = "Granted(0)"; // 요청이 승인됨
		else if(status == 1) s = "Bad Signature(1)"; // 전자서명이 비정상임
		else if(status == 2) s = "Bad Certificate(2)"; // 전자서명의 검증 인증서가 비정상임
		else if(status == 3) s = "Illegal Operator(3)"; // 비정상한 Operator임
		else s = "Unknown(" + String.valueOf(status) + ")";
		
		return s;
	}
	
	public DERBitString getSymmetryKey()
	{
		ASN1Sequence s = (ASN1Sequence) seq.getObjectAt(1);
		return (DERBitString) s.getObjectAt(0);
	}
	
	public DEROctetString getHashedKey()
	{
		ASN1Sequence s = (ASN1Sequence) seq.getObjectAt(1);
		return (DEROctetString) s.getObjectAt(1);
	}
	
	/**
	 * Decrypts the bit-string key with the key-management private key using RSA with PKCS#1 v1.5
	 * padding, block by block. In decryption mode the input block size is the modulus length in
	 * bytes, so with a 2048-bit key a 512-byte ciphertext is handled as two 256-byte blocks whose
	 * plaintexts are joined. A shorter final chunk is passed with its reduced length.
	 */
	public void MakeSymmetryKeyValue() throws Exception
	{ 
		try {
			byte[] messageBytes = getSymmetryKey().getBytes();
			AsymmetricBlockCipher e = new RSAEngine();

			// The JCA private key is rebuilt from its encoded form into the key parameter type the
			// engine takes.
			AsymmetricKeyParameter privateKey = PrivateKeyFactory.createKey(kmCert.getPrivateKey().getEncoded());
			
			e = new PKCS1Encoding(e);
			
			e.init(false, privateKey);

	        int len = e.getInputBlockSize();
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 
	        for (int i=0; i<messageBytes.length; i+=e.getInputBlockSize()) {
	            if (i + len > messageBytes.length) len = messageBytes.length - i;
            	byte[] keyBlock = e.processBlock(messageBytes, i, len);
	            baos.write(keyBlock);
	        }
	        baos.flush(); baos.close();
	        SymmetricKey = baos.toByteArray();
		}
		catch(Exception e)
		{
			throw new Exception(e);
		}
	}
	
	public byte[] getSymmetryKeyBytes()
	{
		return SymmetricKey;
	}

	/**
	 * The library prints an octet string as '#' followed by hex, so the computed SHA-1 is put in
	 * the same text form and compared ignoring case. A mismatch logs both values and returns
	 * false.
	 */
	public boolean isValidKeyHash() throws Exception
	{
		boolean ret = false;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			
			String octs = this.getHashedKey().toString();
			String symm  = "#" + new String(Hex.encode(md.digest(SymmetricKey)));
			
			if(octs.equalsIgnoreCase(symm)) ret = true;
			else
			{
				log.error("원본 해시: " + octs);
				log.error("사본 해시: " + symm);
			}
			
			return ret;
		} catch (NoSuchAlgorithmException ex) {
			throw new Exception(ex);
		}
	}
}
