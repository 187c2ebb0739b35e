// Stand-in for the Eclipse host: the workbench.
package org.eclipse.ui;

/** The workbench. */
public interface IWorkbench {

	/** @return the open windows */
	IWorkbenchWindow[] getWorkbenchWindows();

	/**
	 * Closes the window; the next {@link PlatformUI#getWorkbench()} starts a new workbench.
	 * @return <code>true</code>
	 */
	boolean restart();

	/** @return <code>true</code> once {@link #restart()} has closed this workbench */
	boolean isClosing();
}
