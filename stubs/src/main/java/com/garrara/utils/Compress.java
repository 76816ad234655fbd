// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class Compress {

	/**
	 * gzip data to the original bytes.
	 */
	public static byte[] uncompress(byte[] data) throws IOException {
		try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
			return in.readAllBytes();
		}
	}
}
