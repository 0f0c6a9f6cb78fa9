/*
 * Reads an XML policy from standard input, uses it to set up one update order context, then orders
 * the updates, downloads them and closes the context. Ordering and downloading only start work;
 * their results arrive through the callback. The callback sets the static flags and error field,
 * and main polls them every five seconds before going on. On any recorded failure the stack trace
 * is printed and the process exits with status 2.
 */
import com.ibm.ecc.common.Config;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.protocol.DataPortPreference;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.Medium;
import com.ibm.ecc.protocol.Transport;
import com.ibm.ecc.protocol.updateorder.DeliveryPreference;
import com.ibm.ecc.protocol.updateorder.SelectSupersedes;
import com.ibm.ecc.updateservice.UpdateOrderContext;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECCWrapper {

	/**
	 * The one context used for ordering, downloading and closing; the callback gets this same
	 * object back.
	 */
	public static UpdateOrderContext uoc = new UpdateOrderContext();

	public static ECCWrapperCallback callback = new ECCWrapperCallback();

	/**
	 * Keys are the element names of the root's children, such as DLTarget, FilterML, RqName,
	 * RqType and RqLevel; values are their joined text.
	 */
	public static HashMap policy_hash = new HashMap();

	/**
	 * Set by main on a thrown exception or by the callback on failure; a later failure replaces an
	 * earlier one.
	 */
	public static ECCException error = null;

	/**
	 * Volatile so a write made on another thread reaches the polling loops in main.
	 */
	public static volatile boolean orderIsComplete = false;

	public static volatile boolean downloadIsComplete = false;

	public static void main(String[] args) {
		// Read and parse the SUMA policy xml entries
		initPolicyHash();
		try {
		   // Only starts the order; the callback later reports completion or failure.
		   orderUpdates();
                } catch (ECCException e) {
		    error = e;
                }
                // Only a flag or error set through the callback ends this loop.
                while( (!orderIsComplete) && (error == null) )
		   wait(5000);
		if( error == null) {
		   try {
		      // Download is attempted only if ordering recorded no error.
		      downloadUpdates();
		   } catch (ECCException e) {
                       error = e;
		   }	
		   while( (!downloadIsComplete) && (error == null) )
		      wait(5000);
		}

		try {
		   // Runs even after a failure, so an exception from close replaces any earlier error.
		   closeOrder();
                } catch (ECCException e) {
                   error = e;
                }

		if( error == null )
		   System.out.println("Download completed successfully");
		else{
		   System.out.println("Exception occurred");
		   error.printStackTrace();
		   // Status 2 marks failure; success returns from main normally.
		   System.exit(2);
		}
	}

	// Read the xml config entries from standard input, parse the data
	// and store the text of each element in a hash table keyed by element name.
	private static void initPolicyHash() {
		DocumentBuilderFactory docbf = DocumentBuilderFactory.newInstance();
		try {
		   // Both features are turned off so that entity references in the input are not loaded
		   // from external sources.
		   docbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   docbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   DocumentBuilder docb = docbf.newDocumentBuilder();
		   // Wait until input is available
		   while(System.in.available() == 0)  { }
		   org.w3c.dom.Document doc = docb.parse( System.in );
		   // Only direct children of the root are read. Whitespace between elements is a text node
		   // too, so input such as <p>\n<RqType>APAR</RqType>\n</p> also stores "#text" with an
		   // empty value.
		   NodeList node_list = doc.getDocumentElement().getChildNodes();
		   System.out.println("Calling ECC client with SUMA policy:");
		   for (int n=0; n<node_list.getLength(); n ++) {
		   	StringBuffer current_value = new StringBuffer();
			NodeList child = node_list.item(n).getChildNodes();
			for (int m=0; m<child.getLength(); m++) {
		   	   // Only text nodes count, so CDATA, comments and nested elements add nothing. A
		   	   // repeated element name keeps the last value.
		   	   if (child.item(m).getNodeType() == Node.TEXT_NODE) {
					    current_value.append(child.item(m).getNodeValue());
				}
			}
			policy_hash.put(node_list.item(n).getNodeName(), current_value.toString());
		   }
		} catch (Exception e) {
		   System.out.println("Exception reading input");
		   e.printStackTrace();
		   System.exit(2);
		}
	}

	// Order updates.
	private static void orderUpdates() throws ECCException {
		File directory = new File((String)policy_hash.get("DLTarget"));
		String filterml = (String) policy_hash.get("FilterML");
		String request_name = (String) policy_hash.get("RqName");

		// Set download directory
		Config.setRootDataDirectory(directory);
		uoc.setDownloadPathname(directory);

		// Set product name and filterml level
		Identity subject = new Identity();
                subject.setProduct ("ibm/aix"); 
		// The product string is fixed; only the level comes from the policy.
		subject.setLevel(filterml);


	        //Set request type

	        String request_type = (String) policy_hash.get("RqType");
	        // A RqType matching none of the branches leaves the update ids unset.
	        if ("Fileset".equals(request_type)) {
		    String request_level = (String) policy_hash.get("RqLevel");
                    if (request_level != null ) {
		        // For example, RqLevel "X1" yields the single id "fileset/X1"; without RqLevel
		        // every fileset is asked for, and RqName becomes the component.
		        String update_id = "fileset/" + request_level;
		        String[] update_id_values = { update_id };
                        uoc.setUpdateIds(update_id_values);
                    } else {
                        String[] update_id_values = { "all" };
		        uoc.setUpdateIds(update_id_values);
                    }
                    subject.setComponent(request_name);
	        } else if ("APAR".equals(request_type)) {
		    // For example, RqName "X1" gives "apar/X1".
		    String update_id = "apar/" + request_name;
		    String[] update_id_values = { update_id };
                    uoc.setUpdateIds(update_id_values);
	        } else if ("PTF".equals(request_type)) {
		    String update_id = "ptf/" + request_name;
		    String[] update_id_values = {update_id};
                    uoc.setUpdateIds(update_id_values);
                } else if ("Critical".equals(request_type)) {
                    String[] update_id_values = { "critical" };
                    uoc.setUpdateIds(update_id_values);
                } else if ("Security".equals(request_type)) {
		    String[] update_id_values = { "security" };
		    uoc.setUpdateIds(update_id_values);
	        } else if ("Latest".equals(request_type)) {
		    String[] update_id_values = { "all" };
		    uoc.setUpdateIds(update_id_values);
		    // Asks for everything, but only the latest superseding updates are selected.
		    uoc.setSelectSupersedes(SelectSupersedes.lastSupersedingOnly);
	        }


		uoc.setSubject(subject);

		// Set what should be included in results
		uoc.setIncludeData(true);
		// Requisites and superseded updates are included, but conditional replacements are not.
		uoc.setIncludeMetaData(true);
		uoc.setIncludeRequisites(true);
		uoc.setIncludeSupersedes(true);
		uoc.setIncludeConditionalReplacements(false);

		// Order ddp updates
		DataPortPreference portPref = new DataPortPreference();
		portPref.setTransport( new Transport[] { Transport.DDP} );

		// Set delivery preference to electronic & individual
		DeliveryPreference[] prefs = { new DeliveryPreference()};
		prefs[0].setMedium( Medium.electronic );
		prefs[0].setPackaging( "individual");
		prefs[0].setDataPortPreference( portPref );
		// A single preference: electronic medium, individual packaging, DDP as the only transport.
		uoc.setDeliveryPreference( prefs );

		System.out.println("Ordering updates...");
		uoc.orderUpdates(callback);
	}


	// Download updates
	private static void downloadUpdates() throws ECCException {
		System.out.println("Downloading updates...");
		uoc.downloadUpdates(callback);
	}

	// Close the Download Update context
	private static void closeOrder() throws ECCException {
		System.out.println("Closing context...");
		uoc.close();
	}

	public static void wait(int n){
		try{
		   System.out.println("Waiting "+n+" milliseconds...");
		   // An interrupt is printed and ignored, so the caller's loop just polls again.
		   Thread.sleep(n);
		}catch(InterruptedException e){
		   System.out.println("InterruptedException received on sleep()!");
		}
	}
}
