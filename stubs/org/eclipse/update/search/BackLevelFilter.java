// Stand-in for the Eclipse host's update manager: the filter of features already installed.
package org.eclipse.update.search;

import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.osgi.framework.Version;

/** Rejects a feature that is installed at the same or a newer version. */
public class BackLevelFilter {

	boolean accept(IInstallFeatureOperation operation) {
		Version installed = InternalSiteManager.getCurrentConfiguration().getInstalledVersion(operation.getFeatureId());
		return installed == null || installed.compareTo(operation.getFeatureVersion()) < 0;
	}
}
