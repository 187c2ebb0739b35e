// Stand-in for the Eclipse host's update manager: the update user interface plug-in.
package org.eclipse.update.internal.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/** The update user interface plug-in. */
public class UpdateUI {

	private static final UpdateUI plugin = new UpdateUI();

	/** @return the plug-in */
	public static UpdateUI getDefault() {
		return plugin;
	}

	/** @return the workbench */
	public IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}

	/** @return the display of the user interface thread */
	public static Display getStandardDisplay() {
		return Display.getDefault();
	}

	/** @return the shell of the workbench window */
	public static Shell getActiveWorkbenchShell() {
		return getDefault().getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Logs the status to standard error and, when asked, shows it in an error dialog. */
	public static void log(final IStatus status, boolean showErrorDialog) {
		System.err.println(status);
		if (showErrorDialog) {
			getStandardDisplay().syncExec(new Runnable() {
				public void run() {
					ErrorDialog.openError(getActiveWorkbenchShell(), null, null, status);
				}
			});
		}
	}

	/** Logs the exception and shows it in an error dialog. */
	public static void logException(Throwable e) {
		log(new Status(IStatus.ERROR, "org.eclipse.update.ui", String.valueOf(e), e), true); //$NON-NLS-1$
	}

	/** Asks whether to restart now; Yes restarts the workbench. */
	public static void requestRestart(boolean restartIsReallyNeeded) {
		if (MessageDialog.openQuestion(getActiveWorkbenchShell(), UpdateUIMessages.RestartTitle, UpdateUIMessages.RestartMessage)) {
			PlatformUI.getWorkbench().restart();
		}
	}
}
