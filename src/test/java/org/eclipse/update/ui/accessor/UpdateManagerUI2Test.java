/*
 * Drives the accessor that the adapter manager returns for the UpdateManagerUI2 class name through
 * a live SWT event loop. A display timer, set once, re-arms itself every 100 ms and, whenever the
 * loop dispatches, records each visible JFace dialog's texts in shown and presses the first
 * enabled button matching answers. Each test builds update sites in its temporary folder and
 * points osgi.install.area at dir/install. It then starts a search through
 * runInstallWizardOperation and lets settle pump events until jobs and dialogs go quiet.
 * Assertions read the sorted jar names in the features folder and the text of the last dialog
 * shown.
 */
package org.eclipse.update.ui.accessor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.net.ssl.SSLException;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.update.internal.core.InternalSiteManager;
import org.eclipse.update.internal.ui.wizards.InstallWizard2;
import org.eclipse.update.operations.IInstallFeatureOperation;
import org.eclipse.update.search.UpdateSearchRequest;
import org.eclipse.update.ui.UpdateJob;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the jobs through the accessor that the adapter manager hands out, as a calling plug-in gets
 * it, answering each dialog by pressing its button.
 */
class UpdateManagerUI2Test {

	/** The test's own view of UpdateManagerUI2, and two methods it must refuse. */
	public interface Accessor {
		UpdateSearchRequest newSearchRequest();
		IWizardPage newModeSelectionPage(UpdateSearchRequest searchRequest);
		boolean isUpdateMode(IWizardPage firstPage);
		void runInstallWizardOperation(UpdateSearchRequest searchRequest, IRunnableWithProgress preRunnable);
		/**
		 * Declared beyond the four accessor methods so the first test can expect a call of invoke
		 * to throw IllegalAccessException and a call of missing to throw NoSuchMethodException.
		 */
		Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable;
		void missing() throws NoSuchMethodException;
	}

	/** Adds the sites to the job's request; may set a job property and fail. */
	static class Pre implements IRunnableWithProgress, Observer {
		/**
		 * Each site is added to the job's search scope with its own URL string as label.
		 */
		final URL[] sites;
		/**
		 * When set, update marks the job with this name under the org.eclipse.update.ui qualifier;
		 * the tests use request.restart and skip.no.updates.notification.
		 */
		String property;
		/**
		 * When set, run throws it wrapped in InvocationTargetException, so the search fails with
		 * this exception as cause.
		 */
		Exception failure;
		UpdateJob job;
		/**
		 * Starts true, so a false value shows that run saw the site cache switched off.
		 */
		boolean cacheDuringRun = true;

		Pre(URL... sites) {
			this.sites = sites;
		}

		/**
		 * The argument is cast to UpdateJob, so any other argument throws ClassCastException here.
		 */
		public void update(Observable observable, Object argument) {
			job = (UpdateJob)argument;
			for (URL site : sites) {
				job.getSearchRequest().getScope().addSearchSite(site.toString(), site, null);
			}
			if (property != null) {
				job.setProperty(new QualifiedName("org.eclipse.update.ui", property), Boolean.TRUE);
			}
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException {
			// Taken while run executes; the update test expects false here and true again after
			// the search.
			cacheDuringRun = InternalSiteManager.globalUseCache;
			if (failure != null) {
				throw new InvocationTargetException(failure);
			}
		}
	}

	static Display display;
	/**
	 * Texts of every dialog answered or closed, in order; setUp clears it, and the failure test
	 * also clears it between runs.
	 */
	static final List<String> shown = new ArrayList<String>();
	/**
	 * Button labels in priority order: the first label found among a dialog's enabled buttons
	 * wins, whatever order the buttons have.
	 */
	static List<String> answers;
	/**
	 * Time of the latest dialog seen, which keeps settle looping for 500 ms after it.
	 */
	static long answered;
	@TempDir
	Path dir;
	/**
	 * dir/install/features, made anew for each test because dir is a fresh temporary folder.
	 */
	File features;
	Accessor accessor;

	@BeforeAll
	static void start() {
		display = Display.getDefault();
		// Registered once for adaptable type Class, before any test asks the adapter manager for
		// an accessor.
		AdapterManager.getDefault().registerAdapters(new UpdateManagerUI2Factory(), Class.class);
		// The timer fires only on the UI thread while events are dispatched, in settle or in a
		// modal dialog's own loop; scheduling again from inside run keeps it going for the whole
		// run.
		display.timerExec(100, new Runnable() {
			public void run() {
				answerDialogs();
				display.timerExec(100, this);
			}
		});
	}

	@BeforeEach
	void setUp() throws IOException {
		shown.clear();
		// Yes comes before OK, so a dialog offering both, such as the restart question, gets Yes.
		answers = Arrays.asList("Yes", "OK");
		features = Files.createDirectories(dir.resolve("install/features")).toFile();
		// The install configuration reads the features folder under this area, so installs land in
		// features.
		System.setProperty("osgi.install.area", features.getParent());
		// Cleared so the failure test's first pass runs without a proxy host.
		System.clearProperty("https.proxyHost");
		accessor = (Accessor)AdapterManager.getDefault().getAdapter(Accessor.class, UpdateManagerUI2.class.getName());
	}

	/** Notes the texts of each open dialog and presses its first button named in answers, else closes it. */
	static void answerDialogs() {
		for (Shell shell : display.getShells()) {
			// Only visible shells carrying a Dialog as data are handled, so the workbench shell is
			// skipped.
			if (shell.isVisible() && shell.getData() instanceof Dialog) {
				StringBuilder texts = new StringBuilder(shell.getText());
				List<Button> buttons = new ArrayList<Button>();
				collect(shell, texts, buttons);
				shown.add(texts.toString());
				answered = System.currentTimeMillis();
				for (String answer : answers) {
					for (Button button : buttons) {
						// Mnemonic markers are stripped, so a "&Yes" label matches "Yes"; the
						// return leaves at most one dialog answered per tick.
						if (button.isEnabled() && button.getText().replace("&", "").equals(answer)) {
							button.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
				}
				// Reached when no answer matched any enabled button.
				shell.close();
			}
		}
	}

	static void collect(Control control, StringBuilder texts, List<Button> buttons) {
		// Depth-first: label texts go after a newline, buttons are gathered and other composites
		// are searched; Label and Button are tested before Composite.
		if (control instanceof Label) {
			texts.append('\n').append(((Label)control).getText());
		} else if (control instanceof Button) {
			buttons.add((Button)control);
		} else if (control instanceof Composite) {
			for (Control child : ((Composite)control).getChildren()) {
				collect(child, texts, buttons);
			}
		}
	}

	/** Runs the event loop until no job has run and no dialog was answered for half a second. */
	static void settle() {
		// Stops at the 30 s limit or once 500 ms have passed since the later of the last busy job
		// check and the last dialog; with jobs idle since t=800 and a dialog at t=1000 it loops
		// until t=1500.
		long end = System.currentTimeMillis() + 30000, idleSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - Math.max(idleSince, answered) < 500) {
			if (!Job.getJobManager().isIdle()) {
				idleSince = System.currentTimeMillis();
			}
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/** Searches through the accessor, for updates when request is null, and waits for the end. */
	Pre search(UpdateSearchRequest request, Pre pre) {
		// A null request asks for updates of installed features; pre is returned so the caller can
		// read its job and cacheDuringRun.
		accessor.runInstallWizardOperation(request, pre);
		settle();
		return pre;
	}

	/** A site offering the features given as "id version [requires]". */
	URL site(String... entries) throws IOException {
		// For "x.y 1.0.0 z.z" this writes features/x.y_1.0.0.jar holding that text and
		// requires='z.z'; with two parts requires is empty. Each call makes a new folder, so two
		// sites in one test differ, and no entries gives an empty site.
		Path site = Files.createTempDirectory(dir, "site");
		Files.createDirectories(site.resolve("features"));
		String xml = "<site>";
		for (String entry : entries) {
			String[] part = (entry + " ").split(" ");
			String jar = "features/" + part[0] + "_" + part[1] + ".jar";
			xml += "<feature id='" + part[0] + "' version='" + part[1] + "' url='" + jar + "' requires='" + (part.length > 2 ? part[2] : "") + "'/>";
			Files.writeString(site.resolve(jar), entry);
		}
		Files.writeString(site.resolve("site.xml"), xml + "</site>");
		return site.toUri().toURL();
	}

	List<String> installedNow() {
		List<String> names = Arrays.asList(features.list());
		// Sorted by name so the lists compare whatever order the folder lists them in.
		names.sort(null);
		return names;
	}

	static void assertShown(String text) {
		// Only the last dialog counts; with none shown the text compared is empty.
		String last = shown.isEmpty() ? "" : shown.get(shown.size() - 1);
		assertTrue(last.contains(text), last);
	}

	@Test
	void accessorProxiesUpdateManagerUI2AndRefusesTheRest() throws Throwable {
		assertNotNull(accessor.newSearchRequest());
		try {
			accessor.invoke(null, null, null);
			fail();
		} catch (IllegalAccessException e) {
		}
		try {
			accessor.missing();
			fail();
		} catch (NoSuchMethodException e) {
		}
		// Expects the factory itself back when the adaptable type asked for is not the accessor
		// interface.
		assertTrue(AdapterManager.getDefault().getAdapter(String.class, UpdateManagerUI2.class.getName()) instanceof UpdateManagerUI2Factory);
	}

	@Test
	void newSearchRequestFindsNewFeaturesAndSkipsBackLevelOnes() throws IOException {
		// An empty jar marks a.b 1.2.0 as installed, so of the offered features only e.f 1.0.0
		// should be copied, neither the older nor the equal a.b.
		Files.writeString(features.toPath().resolve("a.b_1.2.0.jar"), "");
		search(accessor.newSearchRequest(), new Pre(site("a.b 1.1.0", "a.b 1.2.0", "e.f 1.0.0")));
		assertEquals(Arrays.asList("a.b_1.2.0.jar", "e.f_1.0.0.jar"), installedNow());
	}

	@Test
	void modeSelectionPageNeverFlipsAndTellsTheChoice() {
		IWizardPage page = accessor.newModeSelectionPage(accessor.newSearchRequest());
		WizardPage other = new WizardPage("other") {
			public void createControl(Composite parent) {
			}
		};
		Wizard wizard = new Wizard() {
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		wizard.addPage(other);
		Shell shell = new Shell(display);
		page.createControl(shell);
		// No next page even though the wizard holds a second page.
		assertFalse(page.canFlipToNextPage());
		assertTrue(accessor.isUpdateMode(page));
		// The first child is taken as the updates choice; deselecting it and firing Selection
		// switches to new features.
		Button updates = (Button)((Composite)page.getControl()).getChildren()[0];
		updates.setSelection(false);
		updates.notifyListeners(SWT.Selection, new Event());
		assertFalse(accessor.isUpdateMode(page));
		// A page the accessor did not create reports false.
		assertFalse(accessor.isUpdateMode(other));
		shell.dispose();
	}

	@Test
	void updatesAreInstalledSilentlyThenRestarted() throws IOException {
		Files.writeString(features.toPath().resolve("a.b_1.0.0.jar"), "");
		IWorkbench workbench = PlatformUI.getWorkbench();
		// With a.b 1.0.0 installed, an update search adds a.b 1.2.0 beside it and skips c.d, which
		// was never installed; Yes on the restart question closes the workbench.
		Pre pre = search(null, new Pre(site("a.b 1.2.0", "c.d 1.0.0")));
		assertEquals(Arrays.asList("a.b_1.0.0.jar", "a.b_1.2.0.jar"), installedNow());
		assertTrue(pre.job.isUpdate());
		assertFalse(pre.cacheDuringRun);
		assertTrue(InternalSiteManager.globalUseCache);
		assertShown("needs to be restarted");
		assertTrue(workbench.isClosing());
	}

	@Test
	void nothingFoundIsNoticedOrRestartsOrStaysSilent() throws IOException {
		URL site = site();
		search(null, new Pre(site));
		assertShown("No new features or updates are available");
		// No declines the restart question, so the workbench stays open.
		answers = Arrays.asList("No");
		Pre pre = new Pre(site);
		pre.property = "request.restart";
		search(null, pre);
		assertShown("Restart now?");
		pre = new Pre(site);
		pre.property = "skip.no.updates.notification";
		search(null, pre);
		// The third search must show nothing, leaving only the two earlier texts.
		assertEquals(2, shown.size(), shown.toString());
	}

	@Test
	void failuresShowTheTextForTheirException() throws IOException {
		// A site folder that does not exist, with no injected failure.
		search(null, new Pre(new URL(dir.toUri().toURL(), "missing/")));
		assertShown("has to be set up");
		// Each row holds the failure, the text expected without a proxy host and the text expected
		// with https.proxyHost set.
		Object[][] cases = {
			{new SSLException("ssl", new CertificateException()), "forged certificate", "re-encoded data"},
			{new SSLException("ssl"), "HTTPS communication problem.", "problem with the proxy"},
			{new IOException("hostid.exception"), "installation is corrupted", "installation is corrupted"},
			{new IOException("io"), "has to be set up", "requires authentication"},
			{new IllegalStateException("state"), "Internal error:", "Internal error:"}};
		URL site = site("e.f 1.0.0");
		for (Object[] failure : cases) {
			for (int proxy = 1; proxy <= 2; proxy++) {
				if (proxy == 2) {
					System.setProperty("https.proxyHost", "localhost");
				}
				shown.clear();
				Pre pre = new Pre(site);
				pre.failure = (Exception)failure[0];
				search(accessor.newSearchRequest(), pre);
				// Exactly one dialog per failure; since run fails first, features stays empty at
				// the end.
				assertEquals(1, shown.size(), shown.toString());
				assertShown((String)failure[proxy]);
			}
			System.clearProperty("https.proxyHost");
		}
		assertEquals(0, features.list().length);
	}

	@Test
	void installWizard3StopsWhereTheUserOrTheInstallSaysSo() throws IOException {
		// No comes first, and Cancel stops the search at the duplicate conflicts dialog.
		answers = Arrays.asList("No", "Cancel", "OK");
		// No site offers z.z.
		search(accessor.newSearchRequest(), new Pre(site("x.y 1.0.0 z.z")));
		assertShown("requires z.z");
		assertFalse(InstallWizard2.isRunning());
		search(accessor.newSearchRequest(), new Pre(site("a.b 1.1.0"), site("a.b 1.2.0")));
		assertShown("at two versions");
		// A job of the install family, delayed a minute so it is still pending while the next
		// search runs; it is cancelled right after.
		Job blocker = new Job("blocker") {
			protected IStatus run(IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}

			public boolean belongsTo(Object family) {
				return family == InstallWizard2.jobFamily;
			}
		};
		blocker.schedule(60000);
		search(accessor.newSearchRequest(), new Pre(site("e.f 1.0.0")));
		blocker.cancel();
		assertShown("Another installation is running");
		// Constructing a wizard sets the static running flag, so the next search meets a running
		// wizard; performCancel on another instance clears it.
		new InstallWizard2(null, new IInstallFeatureOperation[0], false);
		search(accessor.newSearchRequest(), new Pre(site("e.f 1.0.0")));
		assertShown("already running");
		assertTrue(InstallWizard2.isRunning());
		new InstallWizard2(null, null, false).performCancel();
		assertEquals(0, features.list().length);
		URL site = site("e.f 1.0.0");
		// The site still lists the feature but its jar is gone, so copying fails with
		// FileNotFoundException.
		Files.delete(Path.of(new File(site.getPath(), "features/e.f_1.0.0.jar").getPath()));
		search(accessor.newSearchRequest(), new Pre(site));
		assertShown("FileNotFoundException");
		features.delete();
		// A plain file where the features folder should be makes creating the install target fail.
		features.createNewFile();
		search(accessor.newSearchRequest(), new Pre(site("e.f 1.0.0")));
		assertShown("No install location");
		features.delete();
		// Six dialogs so far, one for each stopped search.
		assertEquals(6, shown.size(), shown.toString());
		// An editor is open for the last search; since answers still starts with No, the restart
		// question is declined.
		PlatformUI.getWorkbench().getWorkbenchWindows()[0].getPages()[0].openEditor();
		search(accessor.newSearchRequest(), new Pre(site("g.h 1.0.0")));
		assertShown("Restart now?");
		assertEquals(Arrays.asList("g.h_1.0.0.jar"), installedNow());
		assertFalse(PlatformUI.getWorkbench().isClosing());
		// Closes the workbench, so the next getWorkbench call starts a new one without the editor.
		PlatformUI.getWorkbench().restart();
	}

	@Test
	void advancedModeInstallsWhatTheReviewPageSelects() throws IOException {
		// Cleared right after the search so the other tests run in the default mode.
		System.setProperty("org.eclipse.update.ui.advanced", "true");
		// Finish completes the review wizard and No declines the restart question.
		answers = Arrays.asList("Finish", "No");
		search(accessor.newSearchRequest(), new Pre(site("e.f 1.0.0")));
		System.clearProperty("org.eclipse.update.ui.advanced");
		assertEquals(Arrays.asList("e.f_1.0.0.jar"), installedNow());
		assertShown("Restart now?");
	}
}
