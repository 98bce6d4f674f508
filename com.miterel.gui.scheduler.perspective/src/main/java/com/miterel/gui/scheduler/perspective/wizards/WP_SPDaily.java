/*
 * Builds the daily-schedule pane from a time picker and a combo of day intervals from 1 to 31.
 * Each control writes into the shared wizard data and then calls wizardDataChanged. The time is
 * also copied once at build time, so the wizard data holds the picker's initial value even if the
 * user never touches it.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.NewPropertiesComposite;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;

public class WP_SPDaily extends WP_SchedulerPage {
	private ComboViewer viewer;
	private DateTime dtFireTime;

	protected WP_SPDaily(WizardData wizardData, IWizardPage previousPage) {
		super(wizardData, "Daily", previousPage);
		this.setTitle("Schedule Daily");
		this.setDescription("Schedule the selected task to run daily.");
	}

	@Override
	public Composite createRepeatePane(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		panel.setLayout(gridLayout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// On the left side, we need to configure the fire-time for the day.
		NewPropertiesComposite pc = new NewPropertiesComposite(panel);
		pc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pc.beginColumns(1, 1);
		dtFireTime = pc.createDateTime("Fire at:", SWT.TIME | SWT.MEDIUM | SWT.BORDER).get();
		dtFireTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateFireDate();
				wizardDataChanged();
			}
		});

		// Repeat interval, in days.
		List<RepeatFor> everyDays = new ArrayList<RepeatFor>();
		// Here the period is a day count, not milliseconds: entry i has period i and a label such
		// as "7 day".
		for (int i = 1; i <= 31; i++) {
			everyDays.add(new RepeatFor(i, i + " day"));
		}
		viewer = pc.createComboViewer("Repeat every:", SWT.BORDER).get();
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(everyDays);
		// Preselects by period alone, because RepeatFor equality ignores the label. This runs
		// before the listener is attached, so it writes nothing back.
		viewer.setSelection(new StructuredSelection(new RepeatFor(getWizardData().dailyRepeat)));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				// An empty selection is stored as -1. Otherwise the day count is stored, and it
				// fits an int because it is at most 31.
				getWizardData().dailyRepeat = (int) (se.isEmpty() ? -1 : ((RepeatFor) se.getFirstElement()).getPeriod());
				wizardDataChanged();
			}
		});
		// Seeds fireHours, fireMinutes and fireSeconds from the picker's starting value.
		updateFireDate();
		return pc;
	}

	/**
	 * Runs once at build time and again on every change to the picker.
	 */
	protected void updateFireDate() {
		// Copy the picked time into the wizard data.
		getWizardData().fireSeconds = dtFireTime.getSeconds();
		getWizardData().fireMinutes = dtFireTime.getMinutes();
		getWizardData().fireHours = dtFireTime.getHours();
	}
}
