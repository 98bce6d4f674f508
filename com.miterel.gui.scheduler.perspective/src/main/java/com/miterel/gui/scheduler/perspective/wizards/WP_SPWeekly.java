/*
 * Builds the weekly-schedule pane in two columns. The left column has a time picker and a combo of
 * week intervals from 1 to 52, and the right column has one checkbox per weekday. Each control
 * writes into the shared wizard data and then calls wizardDataChanged. Selected weekdays are kept
 * as a bit mask in weeklyDaysOfWeek, one flag per SchedulerUtils.days item.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.server.core.utils.SchedulerUtils;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;

public class WP_SPWeekly extends WP_SchedulerPage {
	private ComboViewer viewer;
	private DateTime dtFireTime;

	protected WP_SPWeekly(WizardData wizardData, IWizardPage previousPage) {
		super(wizardData, "Weekly", previousPage);
		this.setTitle("Schedule Weekly");
		this.setDescription("Schedule the selected task to run weekly.");
	}

	@Override
	public Composite createRepeatePane(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		panel.setLayout(gridLayout);
		// Keeps the pane at the top of its cell when the parent gives it extra height.
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));

		// On the left side, we need to configure the fire-time for the day.
		NewPropertiesComposite pc = new NewPropertiesComposite(panel);
		pc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pc.beginColumns(1, 1);
		dtFireTime = pc.createDateTime("Fire at:", SWT.TIME | SWT.MEDIUM | SWT.BORDER).get();
		dtFireTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateStartTime();
				wizardDataChanged();
			}
		});
		// Seeds the fire time from the picker's starting value, so it is set even if the user
		// never changes it.
		updateStartTime();

		List<RepeatFor> everyDays = new ArrayList<RepeatFor>();
		// Periods here are week counts: entry i has period i and a label such as "3 week".
		for (int i = 1; i <= 52; i++) {
			everyDays.add(new RepeatFor(i, i + " week"));
		}

		viewer = pc.createComboViewer("Repeat every:", SWT.BORDER).get();
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(everyDays);
		// Preselects by period only, through RepeatFor equality. This runs before the listener
		// exists, so nothing is written back.
		viewer.setSelection(new StructuredSelection(new RepeatFor(getWizardData().weekylRepeat)));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				// Stores -1 when nothing is selected, otherwise the week count.
				getWizardData().weekylRepeat = (int) (se.isEmpty() ? -1 : ((RepeatFor) se.getFirstElement()).getPeriod());
				wizardDataChanged();
			}
		});

		Group dayGroup = new Group(panel, SWT.NONE);
		dayGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		dayGroup.setText("Select the days of week");
		dayGroup.setLayout(new GridLayout(3, true));
		// Three checkboxes per row, one per SchedulerUtils.days item, each checked where its flag
		// bit is set in the stored mask.
		for (final SchedulerUtils.Item item : SchedulerUtils.days) {
			Button btn = new Button(dayGroup, SWT.CHECK);
			btn.setText(item.getFullName());
			btn.setSelection((item.getFlag() & getWizardData().weeklyDaysOfWeek) != 0);
			btn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int weeklyDaysOfWeek = getWizardData().weeklyDaysOfWeek;
					boolean sel = ((Button) e.getSource()).getSelection();
					// Sets or clears only this day's bit and leaves the others alone. With a mask
					// of 3 and a flag of 2, unchecking gives 3 & ~2 = 1.
					getWizardData().weeklyDaysOfWeek = sel ? weeklyDaysOfWeek | item.getFlag() : weeklyDaysOfWeek & ~item
							.getFlag();
					wizardDataChanged();
				}
			});
		}
		return pc;
	}

	/**
	 * Runs once at build time and on each change to the picker, copying the time into the
	 * fire-time fields shared with the other schedule pages.
	 */
	protected void updateStartTime() {
		getWizardData().fireSeconds = dtFireTime.getSeconds();
		getWizardData().fireMinutes = dtFireTime.getMinutes();
		getWizardData().fireHours = dtFireTime.getHours();
	}
}
