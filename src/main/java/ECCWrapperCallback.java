/*
 * Receives completion and failure events from the update order context and passes them to
 * ECCWrapper's static flags and error field, which main polls. Order completion also prints the
 * package count and total size. Per-package download events only print a message, except for a
 * failed package.
 */
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.updateservice.UpdateOrderContext;
import com.ibm.ecc.updateservice.UpdatePackage;
import com.ibm.ecc.updateservice.UpdateServiceCallbackIfc;

class ECCWrapperCallback implements UpdateServiceCallbackIfc {

  public void orderUpdatesComplete(UpdateOrderContext uoc) {
    System.out.println("orderUpdatesComplete()");
    ECCWrapper.orderIsComplete = true;
    // With no package list, nothing about packages is printed.
    if (uoc.getUpdatePackages() != null){
        long size = 0;
        System.out.println("Number of packages: " + uoc.getUpdatePackages().length);
        if(  uoc.getUpdatePackages().length > 0) {
           for(int i=0; i < uoc.getUpdatePackages().length; i++) {
             // Sizes are summed in a long; for example, packages of 100 and 250 print 350.
             size += (uoc.getUpdatePackage(i)).getSize();
           }
        }
       System.out.println("Size of packages: " + size);
     }
  }

  public void orderUpdatesFailed(UpdateOrderContext uoc) {
	  System.out.println("orderUpdatesFailed()");
	  // Only the first exception the context holds is kept, cast to ECCException.
	  ECCWrapper.error = (ECCException) uoc.getExceptions()[0];
	  // The error is set before the flag, so main never sees completion without it.
	  ECCWrapper.orderIsComplete = true;
  }

  public void downloadComplete(UpdateOrderContext uoc, UpdatePackage uppkg) {
	  // Not used
  }

  public void downloadFailed(UpdateOrderContext uoc, UpdatePackage uppkg) {
	  // Not used
  }

  public void downloadUpdatesComplete(UpdateOrderContext uoc) {
       System.out.println("downloadUpdatesComplete()");
       ECCWrapper.downloadIsComplete = true;
  }

  public void downloadPackageComplete(UpdateOrderContext uoc, UpdatePackage uppkg) {
      System.out.println("downloadPackageComplete()");
  }

  public void downloadUpdatesFailed(UpdateOrderContext uoc) {
      System.out.println("downloadUpdatesFailed()");	
      // The error is written before the flag, matching the order-failure case.
      ECCWrapper.error = (ECCException) uoc.getExceptions()[0];
      ECCWrapper.downloadIsComplete = true;
  }

  public void downloadPackageFailed(UpdateOrderContext uoc, UpdatePackage uppkg) {
      System.out.println("downloadPackageFailed()");
      ECCWrapper.error = (ECCException) uoc.getExceptions()[0];
      // One failed package sets the download flag, so main stops waiting and goes on to close the
      // context.
      ECCWrapper.downloadIsComplete = true;
  }

}
