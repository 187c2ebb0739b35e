// Stand-in for the Eclipse host's update manager: the install wizard's page that lists what was found.
package org.eclipse.update.internal.ui.wizards;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.UpdateSearchRequest;

/** Lists the features found, all selected at first, and checks that the selection can be installed. */
public class ReviewPage extends WizardPage {

	private final IInstallFeatureOperation[] jobs;
	private IInstallFeatureOperation[] selected;
	private String status;

	/** @param jobs the features found */
	public ReviewPage(boolean isUpdate, UpdateSearchRequest searchRequest, IInstallFeatureOperation[] jobs) {
		super("Review"); //$NON-NLS-1$
		this.jobs = jobs;
		this.selected = jobs;
	}

	/** Creates the list and validates its selection. */
	public void createControl(Composite parent) {
		setControl(createContents(parent));
		validateSelection(new NullProgressMonitor());
	}

	/** @return a list of the features found, all selected */
	public Control createContents(Composite parent) {
		final List list = new List(parent, SWT.MULTI | SWT.BORDER);
		for (IInstallFeatureOperation job : jobs) {
			list.add(job.toString());
		}
		list.selectAll();
		list.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int[] indices = list.getSelectionIndices();
				selected = new IInstallFeatureOperation[indices.length];
				for (int i = 0; i < indices.length; i++) {
					selected[i] = jobs[indices[i]];
				}
				validateSelection(new NullProgressMonitor());
			}
		});
		return list;
	}

	/** @return the features selected */
	public IInstallFeatureOperation[] getSelectedJobs() {
		return selected;
	}

	/**
	 * Completes the page when something is selected and every feature required is installed or
	 * selected.
	 */
	void validateSelection(IProgressMonitor monitor) {
		IInstallFeatureOperation[] chosen = getSelectedJobs();
		IInstallConfiguration config = InternalSiteManager.getCurrentConfiguration();
		status = chosen.length == 0 ? UpdateUIMessages.InstallWizard_ReviewPage_empty : null;
		for (IInstallFeatureOperation job : chosen) {
			for (String required : job.getRequires()) {
				boolean found = config.getInstalledVersion(required) != null;
				for (IInstallFeatureOperation other : chosen) {
					found |= other.getFeatureId().equals(required);
				}
				if (!found) {
					status = NLS.bind(UpdateUIMessages.InstallWizard_ReviewPage_missing, job.getFeatureId(), required);
				}
			}
		}
		setErrorMessage(status);
		setPageComplete(status == null);
	}

	void showStatus() {
		MessageDialog.openError(UpdateUI.getActiveWorkbenchShell(), UpdateUIMessages.InstallWizard_ReviewPage_invalid, status);
	}
}
