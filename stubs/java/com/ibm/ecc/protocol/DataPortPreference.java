/* Stand-in for the update-service client library: the preferred transports, only kept. */
package com.ibm.ecc.protocol;

public class DataPortPreference {

	private Transport[] transport;

	public void setTransport(Transport[] transport) {
		this.transport = transport;
	}
}
