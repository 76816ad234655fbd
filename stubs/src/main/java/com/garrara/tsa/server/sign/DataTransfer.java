// Stand-in for the signing server's com.garrara.tsa.server.sign, which no registry serves: the
// plain IDataTransfer that callers and the stand-in server use (see README, "Stand-ins").
package com.garrara.tsa.server.sign;

public class DataTransfer implements IDataTransfer {

	private static final long serialVersionUID = 1L;

	private byte[] data;
	private String result;
	private String digestAlgorithm = "SHA-256";
	private int contentEstimated;
	private byte[] timeStampResponseByte;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

	public int getContentEstimated() {
		return contentEstimated;
	}

	public void setContentEstimated(int contentEstimated) {
		this.contentEstimated = contentEstimated;
	}

	public byte[] getTimeStampResponseByte() {
		return timeStampResponseByte;
	}

	public void setTimeStampResponseByte(byte[] timeStampResponseByte) {
		this.timeStampResponseByte = timeStampResponseByte;
	}
}
