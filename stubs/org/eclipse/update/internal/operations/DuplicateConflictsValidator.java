// Stand-in for the Eclipse host's update manager: the check for one feature at two versions.
package org.eclipse.update.internal.operations;

import java.util.ArrayList;

import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.operations.IInstallFeatureOperation;

/** Finds installs that would leave one feature id at two versions. */
public class DuplicateConflictsValidator {

	/**
	 * @param jobs the features to install
	 * @param config the installed configuration, not consulted: installing replaces no feature
	 * @return the jobs whose feature id another job installs at another version, or
	 * <code>null</code> when there are none
	 */
	public static ArrayList<IInstallFeatureOperation> computeDuplicateConflicts(IInstallFeatureOperation[] jobs, IInstallConfiguration config) {
		ArrayList<IInstallFeatureOperation> conflicts = new ArrayList<IInstallFeatureOperation>();
		for (IInstallFeatureOperation job : jobs) {
			for (IInstallFeatureOperation other : jobs) {
				if (job.getFeatureId().equals(other.getFeatureId()) && !job.getFeatureVersion().equals(other.getFeatureVersion())) {
					conflicts.add(job);
					break;
				}
			}
		}
		return conflicts.isEmpty() ? null : conflicts;
	}
}
