package com.garrara.pdfutils.utils;

import java.io.IOException;
import java.io.OutputStream;

public abstract  interface Encoder {
	public abstract int encode(byte[] data, int itemp, int ktemp, OutputStream ostemp) throws IOException;

	public abstract int decode(byte[] data, int itemp, int ktemp, OutputStream ostemp) throws IOException;
	
    public abstract int decode(String data, OutputStream ostemp) throws IOException;
}
