/* Stand-in for the update-service client library: an error of the library or of the update server. */
package com.ibm.ecc.common;

public class ECCException extends Exception {

	public ECCException(String message) {
		super(message);
	}

	public ECCException(String message, Throwable cause) {
		super(message, cause);
	}
}
