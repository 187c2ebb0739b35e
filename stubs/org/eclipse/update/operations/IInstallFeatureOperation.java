// Stand-in for the Eclipse host's update manager: one feature to install.
package org.eclipse.update.operations;

import java.io.File;
import java.net.URL;

import org.osgi.framework.Version;

/** One feature found on an update site, to be installed into a target folder. */
public interface IInstallFeatureOperation {

	/** @return the feature's id */
	String getFeatureId();

	/** @return the feature's version */
	Version getFeatureVersion();

	/** @return the feature's archive on its site */
	URL getArchive();

	/** @return the ids of the features it requires */
	String[] getRequires();

	/** @return the features folder to install into, or <code>null</code> when none is set */
	File getTargetSite();

	/** @param targetSite the features folder to install into */
	void setTargetSite(File targetSite);
}
