// Stand-in for the Eclipse host's update manager: a search of update sites' site.xml.
package org.eclipse.update.search;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.search.SiteSearchCategory;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Searches the sites of its scope for the features that every filter accepts. */
public class UpdateSearchRequest {

	private final UpdateSearchScope scope;
	private final ArrayList<BackLevelFilter> filters = new ArrayList<BackLevelFilter>();

	/** @param scope the sites to search */
	public UpdateSearchRequest(SiteSearchCategory category, UpdateSearchScope scope) {
		this.scope = scope;
	}

	/** @param filter a filter that each feature found must pass */
	public void addFilter(BackLevelFilter filter) {
		filters.add(filter);
	}

	/** @return the sites to search */
	public UpdateSearchScope getScope() {
		return scope;
	}

	/**
	 * Reads every site, adding what the filters accept to <code>found</code>.
	 * @return OK_STATUS when every site was read, CANCEL_STATUS when cancelled, else an error
	 * carrying the last failure
	 */
	public IStatus performSearch(List<IInstallFeatureOperation> found, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		for (URL site : scope.sites) {
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			try {
				search(site, found);
			} catch (Exception e) {
				status = new Status(IStatus.ERROR, "org.eclipse.update.core", String.valueOf(e), e); //$NON-NLS-1$
			}
		}
		return status;
	}

	private void search(URL site, List<IInstallFeatureOperation> found) throws Exception {
		URL siteXml = new URL(site, "site.xml"); //$NON-NLS-1$
		URLConnection connection = siteXml.openConnection();
		connection.setUseCaches(InternalSiteManager.globalUseCache);
		NodeList features;
		try (InputStream in = connection.getInputStream()) {
			features = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("feature"); //$NON-NLS-1$
		}
		for (int i = 0; i < features.getLength(); i++) {
			Element feature = (Element)features.item(i);
			String requires = feature.getAttribute("requires").trim(); //$NON-NLS-1$
			IInstallFeatureOperation operation = new FeatureOperation(feature.getAttribute("id"), //$NON-NLS-1$
					Version.parseVersion(feature.getAttribute("version")), new URL(siteXml, feature.getAttribute("url")), //$NON-NLS-1$ //$NON-NLS-2$
					requires.isEmpty() ? new String[0] : requires.split("[,\\s]+")); //$NON-NLS-1$
			boolean accepted = true;
			for (BackLevelFilter filter : filters) {
				accepted &= filter.accept(operation);
			}
			if (accepted) {
				found.add(operation);
			}
		}
	}

	private static class FeatureOperation implements IInstallFeatureOperation {

		private final String id;
		private final Version version;
		private final URL archive;
		private final String[] requires;
		private File targetSite;

		FeatureOperation(String id, Version version, URL archive, String[] requires) {
			this.id = id;
			this.version = version;
			this.archive = archive;
			this.requires = requires;
		}

		public String getFeatureId() {
			return id;
		}

		public Version getFeatureVersion() {
			return version;
		}

		public URL getArchive() {
			return archive;
		}

		public String[] getRequires() {
			return requires;
		}

		public File getTargetSite() {
			return targetSite;
		}

		public void setTargetSite(File targetSite) {
			this.targetSite = targetSite;
		}

		public String toString() {
			return id + " " + version; //$NON-NLS-1$
		}
	}
}
