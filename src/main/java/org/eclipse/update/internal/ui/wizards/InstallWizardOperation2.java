/*
 * Runs an update search job and, when it finishes, installs what it found through InstallWizard3
 * instead of opening wizard pages. run replaces any earlier job and listener before scheduling the
 * new one, so only the latest job is tracked. The listener reacts only to that job's completion:
 * it logs a non-OK status, then on the UI thread beeps and runs the page-less wizard under a busy
 * cursor. getValidShell falls back to the parent shell once the original shell is disposed.
 */
package org.eclipse.update.internal.ui.wizards;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.ui.UpdateJob;

/**
 * Wraps an install wizard operation with some user-friendly behaviour.
 * When the update job is done, the updates found are installed
 * without showing the wizard pages.
 */
public class InstallWizardOperation2 extends InstallWizardOperation {

	/**
	 * The single tracked job; each run call replaces it along with its listener.
	 */
	private UpdateJob job;
	private IJobChangeListener jobListener;
	private Shell shell;
	/**
	 * Captured at run time so dialogs still have a parent after the original shell closes; stays
	 * null when the shell's parent is not a Shell.
	 */
	private Shell parentShell;

	public void run(Shell parent, UpdateJob newJob) {

		shell = parent;
		if (shell.getParent() != null && shell.getParent() instanceof Shell)
			parentShell = (Shell) shell.getParent();

		// remove/cancel previous jobs
		if (jobListener != null)
			Job.getJobManager().removeJobChangeListener(jobListener);
		// The previous job is cancelled after its listener is removed, so its completion triggers
		// no install.
		if (job != null)
			Job.getJobManager().cancel(job);

		// save
		job = newJob;

		// add update job change listener
		jobListener = new UpdateJobChangeListener();
		// The listener is registered before schedule, so even a job that finishes at once is not
		// missed.
		Job.getJobManager().addJobChangeListener(jobListener);
		job.schedule();

	}

	private Shell getValidShell() {
		if (shell.isDisposed())
			return parentShell; // can be null
		return shell;
	}
	
	private class UpdateJobChangeListener extends JobChangeAdapter {

		/**
		 * The job manager reports completion of every job to this listener; only the tracked job
		 * is handled.
		 */
		public void done(IJobChangeEvent event) {

			final Shell validShell = getValidShell();
			if (event.getJob() == job) {

				Job.getJobManager().removeJobChangeListener(this);

				Job.getJobManager().cancel(job);

				// Identity comparison with the shared cancel constant. PreRunnableUpdateJob
				// reports that constant when its preparatory step failed or was interrupted, or
				// when no updates were found, so such jobs end here without opening the wizard.
				if (job.getStatus() == Status.CANCEL_STATUS)
					return;

				if (job.getStatus() != Status.OK_STATUS) {
					// show status dialog in JFace thread
					getValidShell().getDisplay().syncExec(new Runnable() {
						public void run() {
							UpdateUI.log(job.getStatus(), true);
						}
					});
				}

				// run the wizard
				validShell.getDisplay().asyncExec(new Runnable() {
					public void run() {

						validShell.getDisplay().beep();

						BusyIndicator.showWhile(validShell.getDisplay(), new Runnable() {
							public void run() {
								openInstallWizard3();
							}
						});
					}
				});
			}
		}

		/**
		 * Opens the install wizard if updates are available
		 */
		private void openInstallWizard3() {
			// Blocks a second install while one is still running; the flag is cleared in
			// InstallWizard3.install.
			if (InstallWizard3.isRunning()) {
				MessageDialog.openInformation(getValidShell(), UpdateUIMessages.InstallWizard_isRunningTitle, UpdateUIMessages.InstallWizard_isRunningInfo);
				return;
			}
			// With no updates, the message depends on whether the job searched for updates or for
			// new features.
			if (job.getUpdates() == null || job.getUpdates().length == 0) {
				if (job.isUpdate()) {
					MessageDialog.openInformation(getValidShell(), UpdateUIMessages.InstallWizard_ReviewPage_zeroUpdates, UpdateUIMessages.InstallWizard_ReviewPage_zeroUpdates);
				} else {
					MessageDialog.openInformation(getValidShell(), UpdateUIMessages.InstallWizard_ReviewPage_zeroFeatures, UpdateUIMessages.InstallWizard_ReviewPage_zeroFeatures);
				}
			} else {
				InstallWizard3 wizard = new InstallWizard3(job.getSearchRequest(), job.getUpdates(), job.isUpdate());
				// addPages runs before performFinish, which relies on the inherited targetPage; a
				// false finish result leads to performCancel.
				wizard.addPages();
				if (!wizard.performFinish()){
					wizard.performCancel();
				}
			}
		}

	}

}
