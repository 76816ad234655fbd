/*
 * Holds one connection reply: setHeader derives the body length and response code from the
 * five-byte header, setData stores the raw body, and isValidResponse accepts only code 209.
 */
package com.garrara.pdfutils.socket;

import com.garrara.utils.ByteUtil;

import java.io.IOException;

public class ConnectionResponse {

	private final int TSAConnResp = 209;
	
	private int tsaConnResp = 0;
	private byte[] Header 	= new byte[5];
	private byte[] Data 	= null;
	
	byte[] RandChallenge	= null;

	private int DataLength = 0;
	
	public ConnectionResponse()
	{
		this.tsaConnResp = 0;
		Header = new byte[5];
		Data = null;
		DataLength = 0;
	}
	
	public void setHeader(byte[] header)
	{
		Header = header;
		
		DataLength = ByteUtil.getLength(Header);
		tsaConnResp = ByteUtil.getResponseCode(Header);
		Data = new byte[DataLength - 1];
	}
	
	public byte[] getHeader()
	{
		return Header;
	}
	
	public void setData(byte[] data)
	{
		Data = data;
	}
	
	public byte[] getData()
	{
		return Data;
	}
	
	public int getTSAConnResp() {
		return tsaConnResp;
	}
	
	public int getDataLength() {
		return DataLength;
	}

	public boolean isValidResponse()
	{
		if(tsaConnResp == TSAConnResp)  return true;
		return false;
	}
	
	/**
	 * Slices the challenge straight out of the raw body with fixed arguments (2, 16) rather than
	 * decoding ASN.1, so setData must have been called first.
	 */
	public byte[] getRandChallenge() throws IOException
	{
		return ByteUtil.getBytes(Data, 2, 16);
	}
}
