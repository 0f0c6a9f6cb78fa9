/* Stand-in for the update-service client library: one ordered package, a file on the update server. */
package com.ibm.ecc.updateservice;

import java.io.File;

public class UpdatePackage {

	final File file;

	UpdatePackage(File file) {
		this.file = file;
	}

	public long getSize() {
		return file.length();
	}
}
