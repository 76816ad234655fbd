// Stand-in for the signing server's com.garrara.tsa.server.sign, which no registry serves: the
// object that a caller and the signing server exchange (see README, "Stand-ins").
package com.garrara.tsa.server.sign;

import java.io.Serializable;

/**
 * Sent to the signing server with the document hash in data; sent back with the padded signature
 * in data, "OK" or an error message in result, and a TimeStampResp when the server stamps.
 */
public interface IDataTransfer extends Serializable {

	byte[] getData();

	void setData(byte[] data);

	String getResult();

	void setResult(String result);

	String getDigestAlgorithm();

	void setDigestAlgorithm(String digestAlgorithm);

	int getContentEstimated();

	void setContentEstimated(int contentEstimated);

	byte[] getTimeStampResponseByte();

	void setTimeStampResponseByte(byte[] timeStampResponseByte);
}
