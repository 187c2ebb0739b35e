// Stand-in for the Eclipse host's update manager: the texts of its user interface.
package org.eclipse.update.internal.ui;

/**
 * The texts of the update user interface.
 */
public class UpdateUIMessages {

	public static String InstallWizard_jobName = "Update Manager";
	public static String InstallWizard_wtitle = "Updates";
	public static String InstallWizard_anotherJobTitle = "Install";
	public static String InstallWizard_anotherJob = "Another installation is running. Install the selected features as well?";
	public static String InstallWizard_isRunningTitle = "Install";
	public static String InstallWizard_isRunningInfo = "An installation wizard is already running.";
	public static String InstallWizard_ReviewPage_title = "Features to install";
	public static String InstallWizard_ReviewPage_zeroUpdates = "No updates are available.";
	public static String InstallWizard_ReviewPage_zeroFeatures = "No new features are available.";
	public static String InstallWizard_ReviewPage_invalid = "Invalid selection";
	public static String InstallWizard_ReviewPage_empty = "Select at least one feature.";
	public static String InstallWizard_ReviewPage_missing = "{0} requires {1}, which is neither installed nor selected.";
	public static String InstallWizard_TargetPage_title = "Install location";
	public static String InstallWizard_TargetPage_location = "Features are installed into {0}";
	public static String InstallWizard_aborted = "The installation was cancelled.";
	public static String InstallWizard_noTarget = "No install location for {0}";
	public static String ModeSelectionPage_title = "Feature Updates";
	public static String ModeSelectionPage_updates = "Search for updates of the currently installed features";
	public static String ModeSelectionPage_newFeatures = "Search for new features to install";
	public static String DuplicateConflictsDialog_title = "Duplicate Conflicts";
	public static String DuplicateConflictsDialog_message = "These features would be installed at two versions: {0}. Continue?";
	public static String RestartTitle = "Restart";
	public static String RestartMessage = "The changes take effect after a restart. Restart now?";
	public static String ApplicationInRestartDialog = "application";
}
