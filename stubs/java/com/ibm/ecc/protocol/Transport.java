/* Stand-in for the update-service client library: the transport that carries downloads. */
package com.ibm.ecc.protocol;

public enum Transport { DDP }
