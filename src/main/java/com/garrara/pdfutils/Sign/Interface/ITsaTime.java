/*
 * Deprecated hook that turns a hash and ICertInfo settings into a time-stamp string.
 */
package com.garrara.pdfutils.Sign.Interface;

@Deprecated
public interface ITsaTime
{
	String getTimeStamp(byte[] hash, ICertInfo certinfo) throws Exception;
}
