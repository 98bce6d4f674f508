package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.server.core.ifaces.ISchedulingData;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Cron schedule: the cron expression, and a button that shows its next firing dates (computed by the server).
 */
public class AgentEditorSchedulerCron extends AgentEditorSchedulerComposite {
    private Text txtCron;
    private Button btnTest;

    public AgentEditorSchedulerCron(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
	super(page, parent, toolkit, wizardData);
	setLayout(new GridLayout(3, true));
	NewFormPropertiesComposite properties = new NewFormPropertiesComposite(this, toolkit);
	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	gd.horizontalSpan = 2;
	properties.setLayoutData(gd);
	properties.beginColumns(1, 1);
	txtCron = properties.createText("Cron expression:", SWT.BORDER).get();
	txtCron.addModifyListener(new ModifyListener() {
	    @Override
	    public void modifyText(ModifyEvent e) {
		if (!populating) {
		    getWizardData().cronExpression = txtCron.getText();
		    wizardDataChanged();
		}
	    }
	});
	btnTest = toolkit == null ? new Button(this, SWT.PUSH) : toolkit.createButton(this, "Test...", SWT.PUSH);
	btnTest.setText("Test...");
	btnTest.setToolTipText("Show the next firing dates of the expression");
	btnTest.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_BEGINNING));
	btnTest.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (!(page instanceof AgentTaskEditorPageScheduler) || getWizardData().server == null) {
		    return;
		}
		ISchedulingData data = ((AgentTaskEditorPageScheduler) page).buildData();
		if (data != null) {
		    new DlgTestFire(getWizardData().server, data).open();
		}
	    }
	});
    }

    @Override
    protected void populate() {
	txtCron.setText(StringUtils.defaultString(getWizardData().cronExpression));
    }
}
