/* Stand-in for the update-service client library: which packages of a supersede chain an order keeps. */
package com.ibm.ecc.protocol.updateorder;

public enum SelectSupersedes { lastSupersedingOnly }
