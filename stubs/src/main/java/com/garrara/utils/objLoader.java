// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class objLoader {

	/**
	 * The object that objSerializer.ObjectToBase64 wrote.
	 */
	public static Object loadObjectFromBase64(String base64) throws IOException, ClassNotFoundException {
		return loadObject(new ByteArrayInputStream(Base64Util.decode(base64.getBytes())));
	}

	/**
	 * Reads one Java-serialized object from the stream.
	 */
	public static Object loadObject(InputStream in) throws IOException, ClassNotFoundException {
		return new ObjectInputStream(in).readObject();
	}
}
