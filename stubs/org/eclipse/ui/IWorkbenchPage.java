// Stand-in for the Eclipse host: a workbench page.
package org.eclipse.ui;

/** A workbench page, holding the editors that the host opened. */
public interface IWorkbenchPage {

	/** @return the open editors */
	IEditorReference[] getEditorReferences();

	/**
	 * Opens an editor on this page, as the host's own parts do.
	 * @return the new editor's reference
	 */
	IEditorReference openEditor();
}
