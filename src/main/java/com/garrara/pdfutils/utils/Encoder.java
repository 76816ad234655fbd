/*
 * Declares a codec that writes the encoded or decoded form of a byte range, or of a string, to an
 * OutputStream and returns an int.
 */
package com.garrara.pdfutils.utils;

import java.io.IOException;
import java.io.OutputStream;

public abstract  interface Encoder {
	public abstract int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

	public abstract int decode(byte[] data, int off, int length, OutputStream out) throws IOException;
	
    public abstract int decode(String data, OutputStream out) throws IOException;
}
