/*
 * Builds the one-time page from a date picker and a time picker in two columns, filling the whole
 * content area rather than a repeat pane. One listener serves both pickers: it copies all six
 * values into the wizard data and then calls wizardDataChanged. The same copy also runs once at
 * build time, so the defaults are stored.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.NewPropertiesComposite;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class WP_SPOneTime extends WP_SchedulerPage {
	private DateTime dtFireDate;
	private DateTime dtFireTime;

	protected WP_SPOneTime(WizardData wizardData, IWizardPage previousPage) {
		super(wizardData, "OneTime", previousPage);
		this.setTitle("Schedule One Time");
		this.setDescription("Select the time and day when you want your task to start.");
	}

	@Override
	protected Composite createContent(Composite parent) {
		NewPropertiesComposite pc = new NewPropertiesComposite(parent);

		pc.beginColumns(2, 1);

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFireDate();
				wizardDataChanged();
			}
		};
		dtFireDate = pc.createDateTime("Date:", SWT.DATE | SWT.MEDIUM | SWT.DROP_DOWN | SWT.BORDER).get();
		dtFireDate.addSelectionListener(listener);
		dtFireTime = pc.createDateTime("Time:", SWT.TIME | SWT.MEDIUM | SWT.BORDER).get();
		dtFireTime.addSelectionListener(listener);
		updateFireDate();
		return pc;
	}

	/**
	 * SWT's DateTime.getMonth is zero-based, so startMonth holds 0 for January and 11 for
	 * December.
	 */
	private void updateFireDate() {
		// Copy the picked date and time into the wizard data.
		getWizardData().startYear = dtFireDate.getYear();
		getWizardData().startMonth = dtFireDate.getMonth();
		getWizardData().startDay = dtFireDate.getDay();
		getWizardData().fireHours = dtFireTime.getHours();
		getWizardData().fireMinutes = dtFireTime.getMinutes();
		getWizardData().fireSeconds = dtFireTime.getSeconds();
	}

}
