// Stand-in for the Eclipse host's update manager: the job that searches update sites.
package org.eclipse.update.ui;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.search.SiteSearchCategory;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;

/**
 * Searches update sites for updates of installed features, or for new features and newer
 * versions.
 */
public class UpdateJob extends Job {

	private final UpdateSearchRequest searchRequest;
	private final boolean isUpdate;
	private IInstallFeatureOperation[] updates = new IInstallFeatureOperation[0];
	private IStatus status = Status.OK_STATUS;

	/**
	 * A job that finds newer versions of installed features only, on the sites added to its own
	 * request.
	 * @param name the job's name
	 */
	public UpdateJob(String name, boolean isAutomatic, boolean download) {
		this(name, new UpdateSearchRequest(new SiteSearchCategory(true), new UpdateSearchScope()), true);
		searchRequest.addFilter(new BackLevelFilter());
	}

	/**
	 * A job that finds what the request finds.
	 * @param name the job's name
	 * @param searchRequest the search
	 */
	public UpdateJob(String name, UpdateSearchRequest searchRequest) {
		this(name, searchRequest, false);
	}

	private UpdateJob(String name, UpdateSearchRequest searchRequest, boolean isUpdate) {
		super(name);
		this.searchRequest = searchRequest;
		this.isUpdate = isUpdate;
	}

	/**
	 * Searches.
	 * @return the search's status
	 */
	public IStatus run(IProgressMonitor monitor) {
		ArrayList<IInstallFeatureOperation> found = new ArrayList<IInstallFeatureOperation>();
		status = searchRequest.performSearch(found, monitor);
		for (Iterator<IInstallFeatureOperation> i = found.iterator(); isUpdate && i.hasNext();) {
			if (InternalSiteManager.getCurrentConfiguration().getInstalledVersion(i.next().getFeatureId()) == null) {
				i.remove();
			}
		}
		updates = found.toArray(new IInstallFeatureOperation[found.size()]);
		return status;
	}

	/** @return the features found by the last run, empty when none */
	public IInstallFeatureOperation[] getUpdates() {
		return updates;
	}

	/** @return the search request */
	public UpdateSearchRequest getSearchRequest() {
		return searchRequest;
	}

	/** @return <code>true</code> when only updates of installed features are searched */
	public boolean isUpdate() {
		return isUpdate;
	}

	/** @return the last search's status */
	public IStatus getStatus() {
		return status;
	}
}
