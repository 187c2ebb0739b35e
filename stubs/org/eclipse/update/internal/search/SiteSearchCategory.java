// Stand-in for the Eclipse host's update manager: the category of a site search.
package org.eclipse.update.internal.search;

/** The category of a search of update sites. */
public class SiteSearchCategory {

	/** @param liteFeaturesAreOK not used */
	public SiteSearchCategory(boolean liteFeaturesAreOK) {
	}
}
