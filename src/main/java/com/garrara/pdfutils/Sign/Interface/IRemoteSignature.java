/*
 * Contract for producing a signature from an IDataTransfer and an estimated contents size,
 * optionally with ICertInfo settings. A TSAInfoSpongyCastle can be set to receive time-stamp
 * details, and the last TimeStampToken can be read back.
 */
package com.garrara.pdfutils.Sign.Interface;

import org.spongycastle.tsp.TimeStampToken;
import com.garrara.pdfutils.Sign.security.TSAInfoSpongyCastle;
import com.garrara.tsa.server.sign.IDataTransfer;

import java.security.GeneralSecurityException;

public interface IRemoteSignature {

	IDataTransfer sign(IDataTransfer data, int contentsEstimated) throws GeneralSecurityException;
	
	IDataTransfer sign(ICertInfo certInfo, IDataTransfer data, int contentsEstimated) throws GeneralSecurityException;
	
	void setTSAInfo(TSAInfoSpongyCastle tsaInfo);
	
	TimeStampToken getTimeStampToken();
}
