// Stand-in for the maker's utility library com.garrara.utils, which no registry serves:
// only the members this library calls, written from its callers (see README, "Stand-ins").
package com.garrara.utils;

import java.io.IOException;
import java.nio.file.Paths;

public class Files {

	public static byte[] readFile(String path) throws IOException {
		return java.nio.file.Files.readAllBytes(Paths.get(path));
	}
}
