// Stand-in for the Eclipse host: a workbench window.
package org.eclipse.ui;

import org.eclipse.swt.widgets.Shell;

/** A workbench window. */
public interface IWorkbenchWindow {

	/** @return the window's shell */
	Shell getShell();

	/** @return the window's pages */
	IWorkbenchPage[] getPages();
}
