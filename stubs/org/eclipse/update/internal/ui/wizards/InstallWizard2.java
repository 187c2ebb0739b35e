// Stand-in for the Eclipse host's update manager: the standard install wizard.
package org.eclipse.update.internal.ui.wizards;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.core.model.InstallAbortedException;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.operations.IBatchOperation;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.UpdateSearchRequest;

/** Reviews the features found, and installs the selected ones in the background. */
public class InstallWizard2 extends Wizard implements IBatchOperation.IOperationListener {

	/** The family of the background install jobs. */
	public static final Object jobFamily = new Object();

	protected static boolean isRunning;
	protected final boolean isUpdate;
	protected final UpdateSearchRequest searchRequest;
	protected final IInstallFeatureOperation[] jobs;
	protected final IInstallConfiguration config = InternalSiteManager.getCurrentConfiguration();
	protected TargetPage targetPage;
	protected IBatchOperation installOperation;
	protected boolean needsRestart;
	private ReviewPage reviewPage;
	private boolean installed;

	/**
	 * @param searchRequest the search that found the jobs
	 * @param jobs the features found
	 * @param isUpdate whether they are updates of installed features
	 */
	public InstallWizard2(UpdateSearchRequest searchRequest, IInstallFeatureOperation[] jobs, boolean isUpdate) {
		isRunning = true;
		this.searchRequest = searchRequest;
		this.jobs = jobs;
		this.isUpdate = isUpdate;
	}

	/** @return <code>true</code> while an install wizard is open or installing */
	public static boolean isRunning() {
		return isRunning;
	}

	/** Adds the review and the target pages. */
	public void addPages() {
		reviewPage = new ReviewPage(isUpdate, searchRequest, jobs);
		addPage(reviewPage);
		targetPage = new TargetPage(config, isUpdate);
		addPage(targetPage);
	}

	/** Installs the features selected on the review page in the background. */
	public boolean performFinish() {
		IInstallFeatureOperation[] selected = reviewPage.getSelectedJobs();
		targetPage.setJobs(selected);
		targetPage.initializeDefaultTargetSites();
		installOperation = getBatchInstallOperation(selected);
		launchInBackground();
		return true;
	}

	/** Closes the wizard without installing. */
	public boolean performCancel() {
		isRunning = false;
		return true;
	}

	/** Notes that a feature was installed. */
	public void afterExecute(IInstallFeatureOperation operation) {
		installed = true;
	}

	/** @return <code>true</code> once something was installed and a restart is needed */
	public boolean isRestartNeeded() {
		return installed && needsRestart;
	}

	protected IBatchOperation getBatchInstallOperation(final IInstallFeatureOperation[] selected) {
		if (selected == null || selected.length == 0) {
			return null;
		}
		return new IBatchOperation() {
			public void execute(IProgressMonitor monitor, IOperationListener listener) throws CoreException, InvocationTargetException {
				for (IInstallFeatureOperation operation : selected) {
					if (monitor.isCanceled()) {
						throw new InvocationTargetException(new InstallAbortedException(UpdateUIMessages.InstallWizard_aborted));
					}
					File target = operation.getTargetSite();
					try (InputStream in = operation.getArchive().openStream()) {
						if (!target.isDirectory() && !target.mkdirs()) {
							throw new CoreException(Status.error(UpdateUIMessages.InstallWizard_noTarget));
						}
						Files.copy(in, new File(target, operation.getFeatureId() + "_" + operation.getFeatureVersion() + ".jar").toPath(), StandardCopyOption.REPLACE_EXISTING); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					}
					listener.afterExecute(operation);
				}
			}
		};
	}

	protected void launchInBackground() {
		Job job = new Job(UpdateUIMessages.InstallWizard_jobName) {
			protected IStatus run(IProgressMonitor monitor) {
				return install(monitor) ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}

			public boolean belongsTo(Object family) {
				return family == jobFamily;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	protected boolean install(IProgressMonitor monitor) {
		try {
			installOperation.execute(monitor, this);
			needsRestart = true;
			if (isRestartNeeded()) {
				UpdateUI.getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						UpdateUI.requestRestart(true);
					}
				});
			}
			return true;
		} catch (InvocationTargetException e) {
			UpdateUI.logException(e.getTargetException());
		} catch (CoreException e) {
			UpdateUI.logException(e);
		} finally {
			isRunning = false;
		}
		return false;
	}
}
