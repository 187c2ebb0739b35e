/*
 * Global entry point to the update UI, reached through a dynamic proxy whose calls invoke maps
 * onto the public method of the same signature here. runInstallWizardOperation wraps an optional
 * preparatory runnable and a search into a PreRunnableUpdateJob. It hands the job to an operation
 * chosen once from a system property: the page-based InstallWizardOperation or the page-less
 * InstallWizardOperation2. The job turns off the site cache while running and converts failures
 * into logged errors and error dialogs. It reports a cancel status to listeners unless updates
 * were found, so only a successful search leads to installation.
 */
package org.eclipse.update.ui.accessor;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.SSLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.search.SiteSearchCategory;
import org.eclipse.update.internal.ui.UpdateUI;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.internal.ui.wizards.InstallWizardOperation;
import org.eclipse.update.internal.ui.wizards.InstallWizardOperation2;
import org.eclipse.update.internal.ui.wizards.ModeSelectionPage;
import org.eclipse.update.search.BackLevelFilter;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.search.UpdateSearchScope;
import org.eclipse.update.ui.UpdateJob;

/**
 * UpdateManagerUI2 is a global access point to the Eclipse update manager
 * UI.
 */
public class UpdateManagerUI2 implements InvocationHandler {
	
	private static class PreRunnableUpdateJob extends UpdateJob {
		
		private IRunnableWithProgress preRunnable;
		/**
		 * Status returned to listeners in place of the real one. It is set to cancel at the start
		 * of each run and cleared only when updates are found, so errors, interruptions and empty
		 * results all read as cancel.
		 */
		private IStatus pretendStatus = null;
		
		public PreRunnableUpdateJob(String label, boolean isAutomatic, boolean download) {
			super(label, isAutomatic, download);
		}
		
		public PreRunnableUpdateJob(String label, UpdateSearchRequest request) {
			super(label, request);
		}
		
		public void setPreRunnable(IRunnableWithProgress preRunnable) {
			this.preRunnable = preRunnable;
			// An Observer runnable receives this job as the update argument, with a fresh
			// Observable, before the job is scheduled.
			if (preRunnable instanceof Observer) {
				((Observer)preRunnable).update(new Observable(), this);
			}
		}
		
		public IStatus run(IProgressMonitor monitor) {
			pretendStatus = Status.CANCEL_STATUS;
			// The cache is turned off for the whole run and restored to true on every return path.
			InternalSiteManager.globalUseCache = false;
			if (preRunnable != null) {
				// Twenty units, split ten for the preparatory runnable and ten for the search.
				monitor.beginTask("", 20); //$NON-NLS-1$
				try {
					preRunnable.run(new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				} catch (InvocationTargetException e) {
					Throwable t = e.getTargetException();
					// A failing preparatory step is shown to the user and the search is skipped;
					// OK goes to the job framework while getStatus still reports cancel.
					reportStatus(new Status(IStatus.ERROR, "org.eclipse.update.ui", 0, t.getClass().getName() + ": " + t.getLocalizedMessage(), t)); //$NON-NLS-1$ //$NON-NLS-2$
					InternalSiteManager.globalUseCache = true;
					return Status.OK_STATUS;
				} catch (InterruptedException e) {
					InternalSiteManager.globalUseCache = true;
					return Status.CANCEL_STATUS;
				}
				super.run(new SubProgressMonitor(monitor, 10, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
			} else {
				super.run(monitor);
			} 
			InternalSiteManager.globalUseCache = true;
			// Read through the superclass, because getStatus would return the cancel status set
			// above.
			IStatus status = getRealStatus();
			if (getUpdates() == null || getUpdates().length == 0) {
				boolean requestRestart = false;
				// With no updates, a true request.restart property asks for a restart on the UI
				// thread. Otherwise, unless skip.no.updates.notification is true, an exact OK
				// status becomes an informational "no updates" status that reportStatus will show.
				Boolean value = (Boolean)getProperty(new QualifiedName("org.eclipse.update.ui", "request.restart")); //$NON-NLS-1$ //$NON-NLS-2$
				if (value != null) {
					requestRestart = value.booleanValue();
				}
				boolean skipNoUpdatesNotification = false;
				value = (Boolean)getProperty(new QualifiedName("org.eclipse.update.ui", "skip.no.updates.notification")); //$NON-NLS-1$ //$NON-NLS-2$
				if (value != null) {
					skipNoUpdatesNotification = value.booleanValue();
				}
				if (requestRestart) {
					UpdateUI.getStandardDisplay().asyncExec(new Runnable() {
						public void run() {
							UpdateUI.requestRestart(true);
						}
					});
				} else if (!skipNoUpdatesNotification && status == Status.OK_STATUS) {
					status = new Status(IStatus.INFO, "org.eclipse.update.ui", "No new features or updates are available"); //$NON-NLS-1$
				}
			} else {
				pretendStatus = null;
			}
			// reportStatus ignores the OK and cancel constants, so an ordinary search that finds
			// updates shows nothing here.
			reportStatus(status);
			// Always OK, so the job framework shows no error of its own; results reach the user
			// only through reportStatus and getStatus.
			return Status.OK_STATUS;
		}
		public IStatus getStatus() {
			return pretendStatus != null ? pretendStatus : super.getStatus();
		}
		
		private IStatus getRealStatus() {
			return super.getStatus();
		}
		
		/**
		 * When the status carries an exception and a friendly message exists, the status is
		 * wrapped in a MultiStatus with that message and the original merged in. The dialog,
		 * opened asynchronously on the UI thread, then shows the friendly text while the log keeps
		 * the details.
		 */
		private static void reportStatus(final IStatus status) {
			IStatus reportable = status;
			if (reportable != Status.OK_STATUS && reportable != Status.CANCEL_STATUS) {
				Throwable baseException = reportable.getException();
				if (baseException != null) {
					String message = getStatusMessage(reportable);
					if (message != null) {
						MultiStatus multi = new MultiStatus(reportable.getPlugin(), reportable.getCode(), message, null);
						multi.merge(reportable);
						reportable = multi;
					}
				}
				final IStatus logStatus = reportable;
				UpdateUI.log(logStatus, false);
				UpdateUI.getStandardDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openError(UpdateUI.getActiveWorkbenchShell(), JFaceResources.getString("Problem_Occurred"), logStatus.getMessage());
					}});
			}
		}
		
		/**
		 * Picks text by exception type. SSLException comes first and is split by a
		 * CertificateException cause and by whether the https.proxyHost system property is set;
		 * other IOExceptions follow; any other exception gets a generic internal-error text; no
		 * exception gives null. For example, an SSLException caused by a CertificateException with
		 * a proxy host set yields the proxy-certificate text.
		 */
		private static String getStatusMessage(IStatus status) {
			Throwable exception = status.getException();
			boolean proxy = System.getProperty("https.proxyHost") != null;
			if (exception instanceof SSLException) {
				if (exception.getCause() instanceof CertificateException) {
					if (proxy) {
						return "Failed to connect to https://updates.example/ through the Internet.\n\nYour proxy possibly re-encoded data using it's own certificate\nwhich is not supported by AppSuite.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
					} else {
						return "Failed to connect to https://updates.example/ through the Internet.\n\nPossible reason is forged certificate by some kind of man in middle attack.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
					}
				} else if (proxy) {
					return "Failed to connect to https://updates.example/ through the Internet.\n\nThe failure was caused by HTTPS communication problem with the proxy.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
				} else {
					return "Failed to connect to https://updates.example/ through the Internet.\n\nThe failure was caused by HTTPS communication problem.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
				}
			}
			if (exception instanceof IOException) {
				String message = exception.getMessage();
				// An IOException whose exact message is "hostid.exception" gets an
				// installation-problem text instead of connectivity advice.
				if ("hostid.exception".equals(message)) { //$NON-NLS-1$
					return "AppSuite installation is corrupted.\n\nPossible solutions are:\n  \u25CF  Try running AppSuite as administrator.\n  \u25CF  Try reinstalling AppSuite.\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
				}
				if (proxy) {
					return "Failed to connect to https://updates.example/ through the Internet.\n\nPossible reasons are:\n  \u25CF  Your computer is not connected to the Internet.\n  \u25CF  AppSuite is protected from accessing the Internet\n       through a firewall of the operating system.\n  \u25CF  The proxy requires authentication therefore user name and\n       password have to be entered. Select Window->Preferences\n       and then go to General->Network Connections.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
				} else {
					return "Failed to connect to https://updates.example/ through the Internet.\n\nPossible reasons are:\n  \u25CF  Your computer is not connected to the Internet.\n  \u25CF  AppSuite is protected from accessing the Internet\n       through a firewall of the operating system.\n  \u25CF  The proxy has to be set up for Internet access. Select\n       Window->Preferences and then go to General->Network Connections.\n\nGo to Help->About AppSuite->Configuration Details->View Error Log\nfor detail information";
				}
			}
			if (exception != null) return "Internal error:\n" + status.getMessage() + "\n\n" + "Go to Help->About AppSuite->Configuration Details->View Error Log\n" + "for detail information";
			return null;
		}
		
	}
	
	/**
	 * Creates a new search request. The search request is used
	 * by jobs (see {@link #runInstallWizardOperation(UpdateSearchRequest, IRunnableWithProgress)});
	 * 
	 * @return A new search request suitable for finding available updates
	 */
	public UpdateSearchRequest newSearchRequest() {
		UpdateSearchRequest searchRequest = new UpdateSearchRequest(new SiteSearchCategory(true), new UpdateSearchScope());
		// The back-level filter is added to every request built here.
		searchRequest.addFilter(new BackLevelFilter());
		return searchRequest;
	}
	/**
	 * Returns the first page in the wizard.
	 * @param searchRequest the search request for finding available updates.
	 * Can be <code>null</code>.
	 * @return the first page in the wizard.
	 */
	public IWizardPage newModeSelectionPage(UpdateSearchRequest searchRequest) {
		return new ModeSelectionPage(searchRequest) {
			// Keeps the wizard from moving past this page.
			public boolean canFlipToNextPage() {
				return false;
			}
		};
	}
	/**
	 * Returns a flag indicating whether the update mode was selected on the first page.
	 * @param firstPage the initial page in the wizard that was created by {@link #newModeSelectionPage(UpdateSearchRequest)}.
	 * @return <code>true</code> if the update mode was selected on the first page,
	 * and <code>false</code> in all other cases.
	 */
	public boolean isUpdateMode(IWizardPage firstPage) {
		// Any other page type counts as not being in update mode.
		if (firstPage instanceof ModeSelectionPage) {
			return ((ModeSelectionPage)firstPage).isUpdateMode();
		}
		return false;
	}
	/**
	 * Runs the update job. Handles the updates found asynchronously.
	 * The work happens as part of a job whose progress and status are displayed
	 * in <code>ProgressView</code>.
	 * The <code>searchRequest</code> argument specifies what to do. 
	 * 
	 * @param searchRequest the search request indicating which updates should
	 * be installed. Can be <code>null</code>.
	 * @param preRunnable optional runnable to be executed to do necessary preparatory work
	 * for the main job. It is executed prior to looking for possible updates.
	 * If nothing has to be done prior to searching for the updates, <code>null</code>
	 * can be passed here.
	 */
	public void runInstallWizardOperation(UpdateSearchRequest searchRequest, final IRunnableWithProgress preRunnable) {
		PreRunnableUpdateJob job;
		// A null request uses the constructor with both the automatic and download flags false.
		if (searchRequest == null) {
			job = new PreRunnableUpdateJob(UpdateUIMessages.InstallWizard_jobName, false, false);
		} else {
			job = new PreRunnableUpdateJob(UpdateUIMessages.InstallWizard_jobName, searchRequest); 
		}
		job.setPreRunnable(preRunnable);
		// Runs as a user job at interactive priority, with the active workbench shell as parent
		// for the operation's dialogs.
		job.setUser(true);
		job.setPriority(Job.INTERACTIVE);
		getOperation().run(UpdateUI.getActiveWorkbenchShell(), job);
	}

	/*
	 * setup actions
	 */
	private InstallWizardOperation operation;

	private InstallWizardOperation getOperation() {
		if (operation == null) {

			// Boolean.getBoolean is true only when the system property equals "true", ignoring
			// case. The choice is cached, so later changes to the property have no effect on this
			// instance.
			boolean advancedUi = Boolean.getBoolean("org.eclipse.update.ui.advanced"); //$NON-NLS-1$
			
			operation = advancedUi ?
					new InstallWizardOperation()
				  : new InstallWizardOperation2();

		}
		return operation;
	}

	public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
		// Looks up the public method of this class with the same name and parameter types; a
		// proxied method with no match throws NoSuchMethodException.
		Method correspondingMethod = UpdateManagerUI2.class.getMethod(method.getName(), method.getParameterTypes());
		// Calls to invoke itself are refused so the proxy cannot recurse into this handler.
		if (correspondingMethod.equals(UpdateManagerUI2.class.getMethod("invoke", new Class[] {Object.class, Method.class, Object[].class}))) { //$NON-NLS-1$
			throw new IllegalAccessException(correspondingMethod +" can not be called recursively"); //$NON-NLS-1$
		}
		// Exceptions thrown by the target method arrive wrapped in InvocationTargetException.
		return correspondingMethod.invoke(this, arguments);
	}
	
}
