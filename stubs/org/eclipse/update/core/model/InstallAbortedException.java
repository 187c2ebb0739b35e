// Stand-in for the Eclipse host's update manager: a cancelled install.
package org.eclipse.update.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Thrown when an install is cancelled. */
public class InstallAbortedException extends CoreException {

	private static final long serialVersionUID = 1L;

	/** @param message what was cancelled */
	public InstallAbortedException(String message) {
		super(new Status(IStatus.CANCEL, "org.eclipse.update.core", message)); //$NON-NLS-1$
	}
}
