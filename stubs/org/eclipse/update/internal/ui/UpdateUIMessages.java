// Stand-in for the Eclipse host's update manager: the texts of its user interface.
package org.eclipse.update.internal.ui;

/** The texts of the update user interface. */
public class UpdateUIMessages {

	/**
	 * Texts are fixed English literals in this stub, unlike Eclipse, whose messages class fills
	 * these fields from a properties bundle through NLS.
	 */
	public static String InstallWizard_jobName = "Update Manager";
	public static String InstallWizard_anotherJobTitle = "Install";
	public static String InstallWizard_anotherJob = "Another installation is running. Go on?";
	public static String InstallWizard_isRunningTitle = "Install";
	public static String InstallWizard_isRunningInfo = "An installation wizard is already running.";
	public static String InstallWizard_ReviewPage_zeroUpdates = "No updates are available.";
	public static String InstallWizard_ReviewPage_zeroFeatures = "No new features are available.";
	public static String InstallWizard_ReviewPage_invalid = "Invalid selection";
	public static String InstallWizard_ReviewPage_empty = "Select at least one feature.";
	public static String InstallWizard_ReviewPage_missing = "{0} requires {1}.";
	public static String InstallWizard_aborted = "Cancelled";
	public static String InstallWizard_noTarget = "No install location";
	public static String ModeSelectionPage_updates = "Updates of the installed features";
	public static String ModeSelectionPage_newFeatures = "New features";
	public static String DuplicateConflictsDialog_title = "Duplicate Conflicts";
	public static String DuplicateConflictsDialog_message = "Features at two versions: {0}";
	public static String RestartTitle = "Restart";
	public static String RestartMessage = "Restart now?";
	public static String ApplicationInRestartDialog = "application";
}
