/*
 * Stand-in for the update-service client library: one update order. The update server is the
 * folder named by the system property ecc.server, whose file "catalog" lists one package a line:
 * its file name in that folder, then its tags (see README.md).
 */
package com.ibm.ecc.updateservice;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.protocol.updateorder.DeliveryPreference;
import com.ibm.ecc.protocol.updateorder.SelectSupersedes;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UpdateOrderContext {

	private static final String SUPERSEDES = "supersedes/";

	private File downloadPathname;

	private String[] updateIds;

	private SelectSupersedes selectSupersedes;

	private Identity subject;

	private boolean includeData, includeMetaData, includeRequisites, includeSupersedes,
			includeConditionalReplacements;

	private DeliveryPreference[] deliveryPreference;

	private UpdatePackage[] updatePackages;

	private final List<Exception> exceptions = Collections.synchronizedList(new ArrayList<>());

	private Thread worker;

	public void setDownloadPathname(File downloadPathname) {
		this.downloadPathname = downloadPathname;
	}

	public void setUpdateIds(String[] updateIds) {
		this.updateIds = updateIds;
	}

	public void setSelectSupersedes(SelectSupersedes selectSupersedes) {
		this.selectSupersedes = selectSupersedes;
	}

	public void setSubject(Identity subject) {
		this.subject = subject;
	}

	public void setIncludeData(boolean includeData) {
		this.includeData = includeData;
	}

	public void setIncludeMetaData(boolean includeMetaData) {
		this.includeMetaData = includeMetaData;
	}

	public void setIncludeRequisites(boolean includeRequisites) {
		this.includeRequisites = includeRequisites;
	}

	public void setIncludeSupersedes(boolean includeSupersedes) {
		this.includeSupersedes = includeSupersedes;
	}

	public void setIncludeConditionalReplacements(boolean includeConditionalReplacements) {
		this.includeConditionalReplacements = includeConditionalReplacements;
	}

	public void setDeliveryPreference(DeliveryPreference[] deliveryPreference) {
		this.deliveryPreference = deliveryPreference;
	}

	/** The ordered packages, or null before an order completes. */
	public UpdatePackage[] getUpdatePackages() {
		return updatePackages;
	}

	public UpdatePackage getUpdatePackage(int index) {
		return updatePackages[index];
	}

	/** What has failed so far, oldest first. */
	public Exception[] getExceptions() {
		return exceptions.toArray(new Exception[0]);
	}

	/** Starts selecting the packages from the catalog; the callback reports the end. */
	public void orderUpdates(UpdateServiceCallbackIfc callback) throws ECCException {
		start(() -> {
			try {
				updatePackages = select();
				callback.orderUpdatesComplete(this);
			} catch (ECCException e) {
				exceptions.add(e);
				callback.orderUpdatesFailed(this);
			}
		});
	}

	/** Starts copying the ordered packages into the download folder; the callback reports each. */
	public void downloadUpdates(UpdateServiceCallbackIfc callback) throws ECCException {
		start(() -> download(callback));
	}

	/** Waits for a running order or download to end. */
	public void close() throws ECCException {
		try {
			if (worker != null)
				worker.join();
		} catch (InterruptedException e) {
			throw new ECCException("Interrupted while closing the order", e);
		}
	}

	private void start(Runnable work) {
		worker = new Thread(work);
		worker.start();
	}

	private UpdatePackage[] select() throws ECCException {
		if (updateIds == null)
			throw new ECCException("No update ids were set");
		String server = System.getProperty("ecc.server");
		if (server == null)
			throw new ECCException("The system property ecc.server names no update server");
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(server, "catalog"));
		} catch (IOException e) {
			throw new ECCException("Cannot read the catalog of " + server, e);
		}
		List<String> ids = Arrays.asList(updateIds);
		Map<String, List<String>> selected = new LinkedHashMap<>();
		for (String line : lines) {
			if (line.isBlank())
				continue;
			List<String> fields = Arrays.asList(line.trim().split("\\s+"));
			List<String> tags = fields.subList(1, fields.size());
			if (hasTag(tags, subject.getComponent()) && hasTag(tags, subject.getLevel())
					&& (ids.contains("all") || !Collections.disjoint(tags, ids)))
				selected.put(fields.get(0), tags);
		}
		if (selectSupersedes == SelectSupersedes.lastSupersedingOnly) {
			Set<String> superseded = new HashSet<>();
			for (List<String> tags : selected.values())
				for (String tag : tags)
					if (tag.startsWith(SUPERSEDES))
						superseded.add(tag.substring(SUPERSEDES.length()));
			selected.keySet().removeAll(superseded);
		}
		return selected.keySet().stream().map(name -> new UpdatePackage(new File(server, name)))
				.toArray(UpdatePackage[]::new);
	}

	/** True where the tag is unset or among the tags. */
	private static boolean hasTag(List<String> tags, String tag) {
		return tag == null || tags.contains(tag);
	}

	private void download(UpdateServiceCallbackIfc callback) {
		boolean failed = false;
		downloadPathname.mkdirs();
		for (UpdatePackage updatePackage : updatePackages) {
			File file = updatePackage.file;
			try {
				Files.copy(file.toPath(), new File(downloadPathname, file.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
				callback.downloadPackageComplete(this, updatePackage);
			} catch (IOException e) {
				failed = true;
				exceptions.add(new ECCException("Cannot download " + file.getName(), e));
				callback.downloadPackageFailed(this, updatePackage);
			}
		}
		if (failed)
			callback.downloadUpdatesFailed(this);
		else
			callback.downloadUpdatesComplete(this);
	}
}
