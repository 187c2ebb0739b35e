/*
 * Runs an install without ever showing wizard pages. performFinish builds a review page on a
 * hidden control and validates the given operations through a substitute container that only
 * records the shown page and runs work on the calling thread. It then sets default target sites,
 * asks about duplicate conflicts and about other running install jobs, and launches the batch
 * install in the background. install executes the batch operation, clears the isRunning flag on
 * every exit, and schedules either an immediate restart or a restart request when one is needed.
 */
package org.eclipse.update.internal.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.core.model.InstallAbortedException;
import org.eclipse.update.internal.operations.DuplicateConflictsValidator;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.UpdateSearchRequest;

/**
 * Install wizard that installs the given jobs without showing its pages.
 */
public class InstallWizard3 extends InstallWizard2 {

	/**
	 * The operations passed to the constructor. They serve both as the review page's selection and
	 * as the install list, so every operation given is installed without any user selection.
	 */
	private final IInstallFeatureOperation[] jobsAsArray;

	public InstallWizard3(UpdateSearchRequest searchRequest,
			IInstallFeatureOperation[] jobs, boolean isUpdate) {
		super(searchRequest, jobs, isUpdate);
		this.jobsAsArray = jobs;
	}

	public boolean performFinish() {

		// review page
		ReviewPage reviewPage = new ReviewPage(isUpdate, searchRequest, jobs) {
			// Every operation counts as selected, since no selection table is ever shown to the
			// user.
			public IInstallFeatureOperation[] getSelectedJobs() {
				return jobsAsArray;
			}
		};
		addPage(reviewPage);

		
		// The page's controls must exist before validation, so they are created under the active
		// workbench shell and hidden at once so nothing appears on screen.
		Control control = reviewPage.createContents(UpdateUI.getActiveWorkbenchShell());
		control.setVisible(false);
		try {
			// getWizard returns this wizard because addPage set it, so getContainer yields the
			// anonymous container; showPage only records the page, and validation runs with a
			// monitor that reports nothing.
			reviewPage.getWizard().getContainer().showPage(reviewPage);
			reviewPage.validateSelection(new NullProgressMonitor());
		} finally {
			// Disposed in finally so the hidden controls do not outlive validation even if it
			// throws; only the page's completion state is used afterwards.
			control.dispose();
		}	

		// An incomplete page means validation found problems; showStatus reports them, and false
		// makes the caller cancel.
		if (!reviewPage.isPageComplete()) {
			reviewPage.showStatus();

			return false;
		}

		// get the default target site result
		targetPage.setJobs(jobsAsArray);
		// Target sites are chosen by default rather than by the user, after the target page
		// receives the full operation list.
		targetPage.initializeDefaultTargetSites();

		// A null result means there are no conflicts; otherwise anything but OK in the dialog
		// abandons the finish.
		ArrayList duplicates = DuplicateConflictsValidator.computeDuplicateConflicts(jobsAsArray, config);
		if (duplicates != null) {
			// there are duplicate conflicts 
			// ask user if they want to continue or not
			DuplicateConflictsDialog dialog = new DuplicateConflictsDialog(getShell(), duplicates);
			if (dialog.open() != Window.OK) {
				return false;
			}
		}
		
		// Are there any other jobs?
		IJobManager jobMan = Job.getJobManager();
		// Any job of the inherited jobFamily that is still known to the job manager triggers a
		// question, and declining returns false.
		Job[] otherJobs = jobMan.find(jobFamily);
		if (otherJobs.length > 0) { //This job is still running
			boolean proceed = MessageDialog.openQuestion(UpdateUI.getActiveWorkbenchShell(), UpdateUIMessages.InstallWizard_anotherJobTitle, UpdateUIMessages.InstallWizard_anotherJob);
			if (!proceed)
				return false; //user chose not to install only the selected jobs
		}

		// jobs to install
		installOperation = getBatchInstallOperation(jobsAsArray);
		// A null batch operation skips the launch, but the finish still reports success.
		if (installOperation != null)
			launchInBackground();
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#getContainer()
	 */
	public IWizardContainer getContainer() {
		// A new container is built on each call, so a page recorded by showPage is held only by
		// that instance.
		return new IWizardContainer() {
			private IWizardPage page;

			public void run(boolean fork, boolean cancelable,
					IRunnableWithProgress runnable)
					throws InvocationTargetException, InterruptedException {
			
				// fork and cancelable are ignored; the runnable runs on the calling thread, so the
				// caller blocks until it returns.
				runnable.run(new NullProgressMonitor());
				
			}

			public void updateWindowTitle() {
			}

			public void updateTitleBar() {
			}

			public void updateMessage() {
			}

			public void updateButtons() {
			}

			public void showPage(IWizardPage pageToDisplay) {
				this.page = pageToDisplay;				
			}

			public Shell getShell() {
				return UpdateUI.getActiveWorkbenchShell();
			}

			public IWizardPage getCurrentPage() {
				return page;
			}
		
		};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPage(org.eclipse.jface.wizard.IWizardPage)
	 */
	public void addPage(IWizardPage page) {
		// Only links the page to this wizard; nothing is added to a page list, so the page is
		// never displayed or iterated by the wizard.
		page.setWizard(this);	
	}
	
	/**
	 * Executes the batch operation, passing this wizard, and returns true on success; failures are
	 * logged on the UI thread and yield false.
	 */
	protected boolean install(IProgressMonitor monitor) {
		try {
			installOperation.execute(monitor, this);
			// running synchronously
			needsRestart = true;
			// needsRestart is forced to true just before this check.
			if (isRestartNeeded()) {
				UpdateUI.getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						// Scans every page of every workbench window. A single open editor is
						// enough to choose a deferred restart request over an immediate restart;
						// break leaves only the inner loop, but the flag stays false.
						boolean noOpenEditors = true;
						IWorkbenchWindow[] windows = UpdateUI.getDefault().getWorkbench().getWorkbenchWindows();
						for (IWorkbenchWindow window : windows) {
							IWorkbenchPage[] pages = window.getPages();
							for (IWorkbenchPage page : pages) {
								if (page.getEditorReferences().length > 0) {
									noOpenEditors = false;
									break;
								}
							}
						}
						if (noOpenEditors) { //There are no open editors. Just restart.
							final IProduct product = Platform.getProduct();
							// Falls back to a generic application name when there is no product or
							// it has no name.
							String productName = product == null || product.getName() == null ? UpdateUIMessages.ApplicationInRestartDialog : product.getName(); 
							MessageDialog.openInformation(UpdateUI.getActiveWorkbenchShell(), UpdateUIMessages.RestartTitle, NLS.bind("The {0} needs to be restarted for the changes to take effect.", productName)); //$NON-NLS-1$
							PlatformUI.getWorkbench().restart();
						} else {
							UpdateUI.requestRestart(true);
						}
					}
				});
			}
			return true;
		} catch (InvocationTargetException e) {
			final Throwable targetException = e.getTargetException();
			// An aborted install is not logged; other causes are logged on the UI thread with
			// syncExec.
			if (!(targetException instanceof InstallAbortedException)) {
				UpdateUI.getStandardDisplay().syncExec(new Runnable() {
					public void run() {
						UpdateUI.logException(targetException);
					}
				});
			}
		} catch (CoreException e)
		{			
			UpdateUI.getStandardDisplay().syncExec(new Runnable() {
				public void run() {
					UpdateUI.logException(e);
				}
			});
		}
		finally {
			// Runs on success and failure alike, so a later install is never blocked by a stale
			// running flag.
			isRunning = false;
		}
		return false;
	}

}
