/* Stand-in for the update-service client library: the subject whose updates are ordered. */
package com.ibm.ecc.protocol;

public class Identity {

	private String product;

	private String level;

	private String component;

	public void setProduct(String product) {
		this.product = product;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}
}
