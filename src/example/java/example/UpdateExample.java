package example;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.ui.UpdateJob;
import org.eclipse.update.ui.accessor.UpdateManagerUI2Factory;

/**
 * The host's part opens the workbench window and registers the factory as plugin.xml declares it;
 * the calling plug-in's part gets the accessor through the adapter manager, asks what to search
 * for and searches the update sites given as arguments. Exits with 23 when a restart was asked for.
 */
public class UpdateExample {

	/**
	 * The calling plug-in's own view of UpdateManagerUI2.
	 */
	public interface UpdateAccessor {

		/** @return a new search request */
		UpdateSearchRequest newSearchRequest();

		/** @return the mode selection page */
		IWizardPage newModeSelectionPage(UpdateSearchRequest searchRequest);

		/** @return whether updates were chosen on the page */
		boolean isUpdateMode(IWizardPage firstPage);

		/** Searches and installs what is found. */
		void runInstallWizardOperation(UpdateSearchRequest searchRequest, IRunnableWithProgress preRunnable);
	}

	/**
	 * Receives the job before it runs, and adds the sites to its search request.
	 */
	private static class AddSites implements IRunnableWithProgress, Observer {

		private final String[] sites;
		private UpdateJob job;

		AddSites(String[] sites) {
			this.sites = sites;
		}

		public void update(Observable observable, Object argument) {
			job = (UpdateJob)argument;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			for (String site : sites) {
				try {
					job.getSearchRequest().getScope().addSearchSite(site, new URL(site), null);
				} catch (MalformedURLException e) {
					throw new InvocationTargetException(e);
				}
			}
		}
	}

	/**
	 * @param args the update sites' URLs
	 */
	public static void main(final String[] args) {
		Display display = Display.getDefault();
		IWorkbench workbench = PlatformUI.getWorkbench();
		Shell shell = workbench.getWorkbenchWindows()[0].getShell();
		AdapterManager.getDefault().registerAdapters(new UpdateManagerUI2Factory(), Class.class);
		final UpdateAccessor accessor = (UpdateAccessor)AdapterManager.getDefault().getAdapter(UpdateAccessor.class, "org.eclipse.update.ui.accessor.UpdateManagerUI2"); //$NON-NLS-1$
		final UpdateSearchRequest request = accessor.newSearchRequest();
		final IWizardPage page = accessor.newModeSelectionPage(request);
		new WizardDialog(shell, new Wizard() {
			public void addPages() {
				addPage(page);
			}

			public boolean performFinish() {
				accessor.runInstallWizardOperation(accessor.isUpdateMode(page) ? null : request, new AddSites(args));
				return true;
			}
		}).open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		System.exit(workbench.isClosing() ? 23 : 0);
	}
}
