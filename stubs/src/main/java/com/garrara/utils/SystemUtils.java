// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.io.File;

public class SystemUtils {

	public static final String FILE_SEPARATOR = File.separator;

	public static File getJavaIoTmpDir() {
		return new File(System.getProperty("java.io.tmpdir"));
	}

	/**
	 * Both '/' and '\' become this system's separator.
	 */
	public static String replaceSystemPathString(String path) {
		return path.replace('\\', '/').replace('/', File.separatorChar);
	}
}
