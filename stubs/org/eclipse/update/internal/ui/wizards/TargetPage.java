// Stand-in for the Eclipse host's update manager: the install wizard's page of the install location.
package org.eclipse.update.internal.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.update.configuration.IInstallConfiguration;
import org.eclipse.update.operations.IInstallFeatureOperation;

/** Shows where the features are installed: the configuration's features folder. */
public class TargetPage extends WizardPage {

	private final IInstallConfiguration config;
	private IInstallFeatureOperation[] jobs = new IInstallFeatureOperation[0];

	/** @param config the installed configuration */
	public TargetPage(IInstallConfiguration config, boolean isUpdate) {
		super("Target"); //$NON-NLS-1$
		this.config = config;
	}

	/** Creates a label naming the install location. */
	public void createControl(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(config.getFeaturesFolder().getPath());
		setControl(label);
	}

	/** @param jobs the features to install */
	public void setJobs(IInstallFeatureOperation[] jobs) {
		this.jobs = jobs;
	}

	void initializeDefaultTargetSites() {
		for (IInstallFeatureOperation job : jobs) {
			job.setTargetSite(config.getFeaturesFolder());
		}
	}
}
