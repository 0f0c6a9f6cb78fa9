/* Stand-in for the update-service client library: the library's settings. */
package com.ibm.ecc.common;

import java.io.File;

public class Config {

	private static File rootDataDirectory;

	public static void setRootDataDirectory(File directory) {
		rootDataDirectory = directory;
	}
}
