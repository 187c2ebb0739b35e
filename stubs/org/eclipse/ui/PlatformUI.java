// Stand-in for the Eclipse host: the workbench, one window with one page, on the default display.
package org.eclipse.ui;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** Gives access to the workbench, starting a new one when there is none or its window is closed. */
public final class PlatformUI {

	private static Workbench workbench;

	/** @return the running workbench; call it on the UI thread */
	public static IWorkbench getWorkbench() {
		if (workbench == null || workbench.shell.isDisposed()) {
			workbench = new Workbench();
		}
		return workbench;
	}

	private static class Workbench implements IWorkbench, IWorkbenchWindow, IWorkbenchPage {

		private final Shell shell = new Shell(Display.getDefault());
		private final ArrayList<IEditorReference> editors = new ArrayList<IEditorReference>();
		private boolean closing;

		Workbench() {
			shell.setSize(640, 480);
			shell.open();
		}

		public IWorkbenchWindow[] getWorkbenchWindows() {
			return new IWorkbenchWindow[] {this};
		}

		public boolean restart() {
			closing = true;
			shell.close();
			return true;
		}

		public boolean isClosing() {
			return closing;
		}

		public Shell getShell() {
			return shell;
		}

		public IWorkbenchPage[] getPages() {
			return new IWorkbenchPage[] {this};
		}

		public IEditorReference[] getEditorReferences() {
			return editors.toArray(new IEditorReference[editors.size()]);
		}

		public IEditorReference openEditor() {
			IEditorReference editor = new IEditorReference() {
			};
			editors.add(editor);
			return editor;
		}
	}
}
