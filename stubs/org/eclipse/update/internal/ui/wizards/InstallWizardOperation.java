// Stand-in for the Eclipse host's update manager: the standard way of installing what a search finds.
package org.eclipse.update.internal.ui.wizards;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.ui.UpdateJob;

/** Runs an update job and opens the install wizard on what it finds. */
public class InstallWizardOperation {

	/** Schedules the job; when it ends with updates, opens the install wizard in a dialog. */
	public void run(final Shell shell, final UpdateJob job) {
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				if (job.getStatus() == Status.CANCEL_STATUS || job.getUpdates().length == 0) {
					return;
				}
				shell.getDisplay().asyncExec(new Runnable() {
					public void run() {
						new WizardDialog(shell, new InstallWizard2(job.getSearchRequest(), job.getUpdates(), job.isUpdate())).open();
					}
				});
			}
		});
		job.schedule();
	}
}
