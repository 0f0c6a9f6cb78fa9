/* Stand-in for the update-service client library: how updates are delivered. */
package com.ibm.ecc.protocol;

public enum Medium { electronic }
