// Stand-in for the Eclipse host's update manager: the sites that a search reads.
package org.eclipse.update.search;

import java.net.URL;
import java.util.ArrayList;

/** The update sites that a search request reads. */
public class UpdateSearchScope {

	final ArrayList<URL> sites = new ArrayList<URL>();

	/**
	 * Adds a site to search.
	 * @param label the site's name
	 * @param url the site's URL, under which <code>site.xml</code> lies
	 */
	public void addSearchSite(String label, URL url, String[] categoriesToSkip) {
		sites.add(url);
	}
}
