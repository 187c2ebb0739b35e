// Stand-in for the Eclipse host's update manager: the installed configuration.
package org.eclipse.update.configuration;

import java.io.File;

import org.osgi.framework.Version;

/** The installed features: one <code>&lt;id&gt;_&lt;version&gt;.jar</code> each in a features folder. */
public interface IInstallConfiguration {

	/** @return the folder holding the installed features */
	File getFeaturesFolder();

	/**
	 * @param id a feature id
	 * @return the newest installed version of the feature, or <code>null</code> when none is
	 */
	default Version getInstalledVersion(String id) {
		Version newest = null;
		String[] names = getFeaturesFolder().list();
		for (String name : names == null ? new String[0] : names) {
			if (name.startsWith(id + "_") && name.endsWith(".jar")) { //$NON-NLS-1$ //$NON-NLS-2$
				Version version = Version.parseVersion(name.substring(id.length() + 1, name.length() - 4));
				if (newest == null || version.compareTo(newest) > 0) {
					newest = version;
				}
			}
		}
		return newest;
	}
}
