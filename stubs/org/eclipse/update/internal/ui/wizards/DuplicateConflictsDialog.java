// Stand-in for the Eclipse host's update manager: the question whether to install despite duplicates.
package org.eclipse.update.internal.ui.wizards;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.internal.ui.UpdateUIMessages;

/** Lists the duplicate conflicts; OK goes on, Cancel stops. */
public class DuplicateConflictsDialog extends MessageDialog {

	/**
	 * @param shell the parent shell
	 * @param conflicts the features in conflict
	 */
	public DuplicateConflictsDialog(Shell shell, ArrayList<?> conflicts) {
		super(shell, UpdateUIMessages.DuplicateConflictsDialog_title, null, NLS.bind(UpdateUIMessages.DuplicateConflictsDialog_message, conflicts),
				WARNING, 0, IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL);
	}
}
