/* Stand-in for the update-service client library: how an order is delivered, only kept. */
package com.ibm.ecc.protocol.updateorder;

import com.ibm.ecc.protocol.DataPortPreference;
import com.ibm.ecc.protocol.Medium;

public class DeliveryPreference {

	private Medium medium;

	private String packaging;

	private DataPortPreference dataPortPreference;

	public void setMedium(Medium medium) {
		this.medium = medium;
	}

	public void setPackaging(String packaging) {
		this.packaging = packaging;
	}

	public void setDataPortPreference(DataPortPreference dataPortPreference) {
		this.dataPortPreference = dataPortPreference;
	}
}
