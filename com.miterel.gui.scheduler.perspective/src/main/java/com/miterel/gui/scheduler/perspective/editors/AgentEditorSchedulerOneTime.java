/*
 * Shows a single fire-time picker for a one-time schedule and keeps it in step with the shared
 * WizardData. Edits are copied into its hour, minute and second fields, and populate copies those
 * fields back into the picker.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.components.NewFormPropertiesComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AgentEditorSchedulerOneTime extends AgentEditorSchedulerComposite {
    private DateTime dtFireTime;

    public AgentEditorSchedulerOneTime(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
	super(page, parent, toolkit, wizardData);
	setLayout(new GridLayout(3, true));
	NewFormPropertiesComposite properties = new NewFormPropertiesComposite(this, toolkit);
	properties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	properties.beginColumns(1, 1);
	dtFireTime = properties.createDateTime("Fire time:", SWT.TIME | SWT.LONG | SWT.BORDER).get();
	dtFireTime.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// Changes are ignored while populating is set; otherwise all three time parts are stored
		// together before wizardDataChanged is called.
		if (!populating) {
		    getWizardData().fireSeconds = dtFireTime.getSeconds();
		    getWizardData().fireMinutes = dtFireTime.getMinutes();
		    getWizardData().fireHours = dtFireTime.getHours();
		    wizardDataChanged();
		}
	    }
	});
    }

    /**
     * Pushes the stored fire time into the picker; unlike the listener above, it reads the
     * wizardData field directly.
     */
    @Override
    protected void populate() {
	dtFireTime.setSeconds(wizardData.fireSeconds);
	dtFireTime.setMinutes(wizardData.fireMinutes);
	dtFireTime.setHours(wizardData.fireHours);
    }
}
