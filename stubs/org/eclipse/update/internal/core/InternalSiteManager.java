// Stand-in for the Eclipse host's update manager: the site cache switch and the installed configuration.
package org.eclipse.update.internal.core;

import java.io.File;
import java.net.URI;

import org.eclipse.update.configuration.IInstallConfiguration;

/** Global state of the update sites. */
public class InternalSiteManager {

	/** Whether update sites are read through the URL cache. */
	public static boolean globalUseCache = true;

	/** @return the configuration installed in the folder that <code>osgi.install.area</code> names */
	public static IInstallConfiguration getCurrentConfiguration() {
		String area = System.getProperty("osgi.install.area", ""); //$NON-NLS-1$ //$NON-NLS-2$
		final File folder = new File(area.startsWith("file:") ? new File(URI.create(area)) : new File(area), "features"); //$NON-NLS-1$ //$NON-NLS-2$
		return new IInstallConfiguration() {
			public File getFeaturesFolder() {
				return folder;
			}
		};
	}
}
