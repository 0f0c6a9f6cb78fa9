/* Stand-in for the update-service client library: what an order's worker thread reports. */
package com.ibm.ecc.updateservice;

public interface UpdateServiceCallbackIfc {

	void orderUpdatesComplete(UpdateOrderContext uoc);

	void orderUpdatesFailed(UpdateOrderContext uoc);

	void downloadComplete(UpdateOrderContext uoc, UpdatePackage uppkg);

	void downloadFailed(UpdateOrderContext uoc, UpdatePackage uppkg);

	void downloadUpdatesComplete(UpdateOrderContext uoc);

	void downloadPackageComplete(UpdateOrderContext uoc, UpdatePackage uppkg);

	void downloadUpdatesFailed(UpdateOrderContext uoc);

	void downloadPackageFailed(UpdateOrderContext uoc, UpdatePackage uppkg);
}
