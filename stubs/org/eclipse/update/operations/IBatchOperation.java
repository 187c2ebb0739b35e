// Stand-in for the Eclipse host's update manager: installing several features.
package org.eclipse.update.operations;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/** Installs several features in turn. */
public interface IBatchOperation {

	/**
	 * Installs each feature into its target, telling the listener after each.
	 * @throws CoreException when a target cannot be made
	 * @throws InvocationTargetException around an InstallAbortedException when cancelled, or
	 * around a read or copy failure
	 */
	void execute(IProgressMonitor monitor, IOperationListener listener) throws CoreException, InvocationTargetException;

	/** Told of each feature installed. */
	interface IOperationListener {

		/** @param operation the feature just installed */
		void afterExecute(IInstallFeatureOperation operation);
	}
}
