/*
 * Deprecated time-stamp provider whose getTimeStamp ignores its arguments and always returns an
 * empty string.
 */
package com.garrara.pdfutils;

import com.garrara.pdfutils.Sign.Interface.ICertInfo;
import com.garrara.pdfutils.Sign.Interface.ITsaTime;

@Deprecated
public class TSATime implements ITsaTime {

	@Override
	public String getTimeStamp(byte[] data, ICertInfo certInfo) throws Exception {
		return "";
	}

}
