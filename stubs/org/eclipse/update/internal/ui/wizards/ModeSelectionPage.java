// Stand-in for the Eclipse host's update manager: the page that chooses what to search for.
package org.eclipse.update.internal.ui.wizards;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.update.internal.ui.UpdateUIMessages;
import org.eclipse.update.search.UpdateSearchRequest;

/** Chooses between updates of the installed features (the default) and new features. */
public class ModeSelectionPage extends WizardPage {

	private boolean updateMode = true;

	/** @param searchRequest not used */
	public ModeSelectionPage(UpdateSearchRequest searchRequest) {
		super("ModeSelection"); //$NON-NLS-1$
	}

	/** Creates the two radio buttons. */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		final Button updates = new Button(composite, SWT.RADIO);
		updates.setText(UpdateUIMessages.ModeSelectionPage_updates);
		updates.setSelection(true);
		updates.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateMode = updates.getSelection();
			}
		});
		new Button(composite, SWT.RADIO).setText(UpdateUIMessages.ModeSelectionPage_newFeatures);
		setControl(composite);
	}

	/** @return <code>true</code> when updates of the installed features are chosen */
	public boolean isUpdateMode() {
		return updateMode;
	}
}
