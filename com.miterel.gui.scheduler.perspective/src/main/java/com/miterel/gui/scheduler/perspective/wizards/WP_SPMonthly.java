/*
 * Builds the monthly-schedule pane in two columns. The left column has a time picker plus a group
 * of two radio choices: a day of the month from 1 to 31, or a rank combined with a weekday. The
 * right column has one checkbox per month. Each control writes its value into the shared wizard
 * data and then calls wizardDataChanged, except the radio listener, which records monthlyMode and
 * calls updateButtons instead. Months are kept as a bit mask in monthlyMonthsOfYear, one flag per
 * SchedulerUtils.months item.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.utils.SchedulerUtils;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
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

public class WP_SPMonthly extends WP_SchedulerPage {
	private ComboViewer viewer;
	private ComboViewer cvRank;
	private ComboViewer cvDayOfWeek;
	private Button btnSelectDay;
	private Button btnSelectRank;
	private DateTime dtFireTime;

	protected WP_SPMonthly(WizardData wizardData, IWizardPage previousPage) {
		super(wizardData, "Monthly", previousPage);
		this.setTitle("Schedule Monthly");
		this.setDescription("Schedule the selected task to run monthly.");
	}

	@Override
	public Composite createRepeatePane(Composite parent) {
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		panel.setLayout(gridLayout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Left column, holding the fire-time fields and the repeat group stacked in a single
		// column.
		Composite monthlyPane = new Composite(panel, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginHeight = gl.marginWidth = 0;
		monthlyPane.setLayout(gl);
		monthlyPane.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// On the left side, we need to configure the fire-time for the day.
		NewPropertiesComposite pc = new NewPropertiesComposite(monthlyPane);
		pc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pc.beginColumns(1, 1);
		dtFireTime = pc.createDateTime("Fire at:", SWT.TIME | SWT.MEDIUM | SWT.BORDER).get();
		dtFireTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateStartFireTime();
				wizardDataChanged();
			}
		});
		// Seeds the fire time from the picker's starting value, so it is set even if the user
		// never changes it.
		updateStartFireTime();

		Group gr = new Group(monthlyPane, SWT.NONE);
		gr.setText("Repeat every");
		// Two columns, so each radio button sits to the left of the controls it governs.
		gr.setLayout(new GridLayout(2, false));
		gr.setLayoutData(new GridData(GridData.FILL_BOTH));

		btnSelectDay = new Button(gr, SWT.RADIO);
		// Provisional default, overwritten below from the stored monthlyMode once both radio
		// buttons exist.
		btnSelectDay.setSelection(true);
		// Periods here are day-of-month numbers from 1 to 31, not milliseconds.
		List<RepeatFor> everyDays = new ArrayList<RepeatFor>();
		for (int i = 1; i <= 31; i++) {
			everyDays.add(new RepeatFor(i, i + " day"));
		}
		viewer = new ComboViewer(gr);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(everyDays);
		// Matches the stored monthlyDay by period only, because RepeatFor equality ignores the
		// label. This is done before the listener is attached, so nothing is written back.
		viewer.setSelection(new StructuredSelection(new RepeatFor(getWizardData().monthlyDay)));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				// Narrows the period to int; the values stay within 1 to 31.
				getWizardData().monthlyDay = (int) ((RepeatFor) se.getFirstElement()).getPeriod();
				wizardDataChanged();
			}
		});

		btnSelectRank = new Button(gr, SWT.RADIO);
		// A nested composite places the rank and weekday combos together in the second cell of
		// this radio's row.
		Composite monthlyPane1 = new Composite(gr, SWT.NONE);
		GridLayout gl1 = new GridLayout(2, false);
		gl1.marginHeight = gl1.marginWidth = 0;
		monthlyPane1.setLayout(gl1);

		cvRank = new ComboViewer(monthlyPane1);
		cvRank.setContentProvider(ArrayContentProvider.getInstance());
		cvRank.setLabelProvider(NamedItemLabelProvider.getInstance());
		cvRank.setInput(SchedulerUtils.ranks);
		// Preselects by wrapping the stored rank flag in a new Item.
		cvRank.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyRank)));
		cvRank.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				SchedulerUtils.Item item = (SchedulerUtils.Item) se.getFirstElement();
				// Stores the item's flag, not its label.
				getWizardData().monthlyRank = item.getFlag();
				wizardDataChanged();
			}
		});

		cvDayOfWeek = new ComboViewer(monthlyPane1);
		cvDayOfWeek.setContentProvider(ArrayContentProvider.getInstance());
		cvDayOfWeek.setLabelProvider(NamedItemLabelProvider.getInstance());
		cvDayOfWeek.setInput(SchedulerUtils.days);
		cvDayOfWeek.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyDayOfWeek)));
		cvDayOfWeek.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				SchedulerUtils.Item item = (SchedulerUtils.Item) se.getFirstElement();
				getWizardData().monthlyDayOfWeek = item.getFlag();
				wizardDataChanged();
			}
		});

		// Right column of the outer panel.
		Group monthsGroup = new Group(panel, SWT.NONE);
		monthsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		monthsGroup.setText("Select the months");
		monthsGroup.setLayout(new GridLayout(3, true));

		// Shared by both radio buttons. It reads btnSelectDay rather than the event source, so the
		// outcome is the same whichever button fired.
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getWizardData().monthlyMode = btnSelectDay.getSelection() ? ISDMonthly.MODE_SELECT_DAY : ISDMonthly.MODE_SELECT_RANK;
				updateButtons();
			}
		};
		btnSelectDay.addSelectionListener(listener);
		btnSelectRank.addSelectionListener(listener);
		// SWT's Button.setSelection sends no selection event, so these two lines restore the
		// stored mode on screen without running the listener.
		btnSelectDay.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_DAY);
		btnSelectRank.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_RANK);

		// One checkbox per month, in the order of SchedulerUtils.months, laid out three per row.
		for (final SchedulerUtils.Item item : SchedulerUtils.months) {
			Button btn = new Button(monthsGroup, SWT.CHECK);
			btn.setText(item.getFullName());
			// Checked when the month's flag bit is set in the stored mask.
			btn.setSelection((item.getFlag() & getWizardData().monthlyMonthsOfYear) != 0);
			btn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int monthlyMonthsOfYear = getWizardData().monthlyMonthsOfYear;
					boolean sel = ((Button) e.getSource()).getSelection();
					// Sets or clears only this month's bit. With a mask of 5 and a flag of 4,
					// checking keeps 5 and unchecking gives 5 & ~4 = 1.
					getWizardData().monthlyMonthsOfYear = sel ? monthlyMonthsOfYear | item.getFlag() : monthlyMonthsOfYear
							& ~item.getFlag();
					wizardDataChanged();
				};
			});
		}
		return pc;
	}

	/**
	 * Enables the day-of-month combo only in day mode, and both the rank and weekday combos only
	 * in rank mode, then lets the superclass refresh.
	 */
	@Override
	protected void updateButtons() {
		viewer.getControl().setEnabled(btnSelectDay.getSelection());
		cvRank.getControl().setEnabled(btnSelectRank.getSelection());
		cvDayOfWeek.getControl().setEnabled(btnSelectRank.getSelection());
		super.updateButtons();
	}

	/**
	 * Copies the picker's hours, minutes and seconds into the fire-time fields, which the other
	 * schedule pages here also write.
	 */
	private void updateStartFireTime() {
		getWizardData().fireSeconds = dtFireTime.getSeconds();
		getWizardData().fireMinutes = dtFireTime.getMinutes();
		getWizardData().fireHours = dtFireTime.getHours();
	}
}
