/*
 * Builds the shared Starts, Ends and Repeat controls of a scheduling wizard page and writes each
 * user change straight into fields of the shared WizardData. createControl calls createContent,
 * which asks createRepeatePane for a top pane, puts Starts and Ends side by side and adds the
 * Repeat group. Only after all of these exist does it call updateButtons, because that method
 * reads widgets from each group. Each widget listener stores its value in WizardData and then
 * calls wizardDataChanged. updateButtons enables dependent controls only while their checkbox or
 * radio is on.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.google.common.collect.Lists;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.wizard.MyWizardPage;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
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
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public abstract class WP_SchedulerPage extends MyWizardPage {

	/**
	 * Returned unchanged by getNextPage, so this page never branches to another page.
	 */
	private IWizardPage nextPage;

	private Label lblRepeatEvery;
	private Label lblRepeatFor;
	private Button btnLimit;
	private Spinner spinnerLimit;
	private Label lblTimes;
	private ComboViewer cbRepeatEvery;
	private ComboViewer cbRepeatFor;
	private Button btnRepeat;
	private DateTime dtEndDate;

	private Button btnEndDateNever;
	private Button btnSpecEndDate;

	/**
	 * Both Ends radio buttons share this listener. It reads only btnSpecEndDate, so choosing Never
	 * stores false in specEndDate, and it then refreshes whether the end-date picker is enabled.
	 */
	private SelectionAdapter listener = new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			getWizardData().specEndDate = btnSpecEndDate.getSelection();
			wizardDataChanged();
			updateButtons();
		}
	};

	private DateTime dtStartDate;

	private DateTime dtStartTime;

	protected WP_SchedulerPage(WizardData wizardData, String pageName,
			IWizardPage nextPage) {
		super(pageName, wizardData);
		this.nextPage = nextPage;
	}

	public IWizardPage getNextPage() {
		return nextPage;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite c = createContent(composite);
		c
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		setControl(composite);
	}

	protected Composite createContent(Composite composite) {
		Composite c = new Composite(composite, SWT.NONE);
		GridLayout grapper = new GridLayout(1, true);
		grapper.marginHeight = 0;
		grapper.marginWidth = 0;
		c.setLayout(grapper);

		createRepeatePane(c).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Two equal-width columns place Starts and Ends side by side.
		Composite entesComp = new Composite(c, SWT.NONE);
		GridLayout gridLayout = new GridLayout(2, true);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		entesComp.setLayout(gridLayout);
		entesComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		createStartsPane(entesComp).setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));
		createEndsGroup(entesComp).setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true));

		createIntervalPane(c).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Must run after the Ends and Repeat groups exist, because updateButtons reads their
		// buttons and labels.
		updateButtons();

		return c;
	}

	public Group createStartsPane(Composite c) {
		Group group = new Group(c, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setText("Starts");

		final NewPropertiesComposite pc = new NewPropertiesComposite(group);
		pc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pc.beginColumns(1, 1);

		// The date and time pickers share this listener, and it re-reads both, so a change in
		// either one rewrites all six start fields.
		SelectionAdapter selListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateStartDate();
				wizardDataChanged();
			}
		};

		dtStartDate = pc.createDateTime("Date:",
				SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.LONG).get();
		dtStartDate.addSelectionListener(selListener);

		dtStartTime = pc.createDateTime("Time:",
				SWT.BORDER | SWT.TIME | SWT.LONG).get();
		dtStartTime.addSelectionListener(selListener);

		// Seeds WizardData with the pickers' initial values, so a start date and time are stored
		// even if the user never touches them.
		updateStartDate();

		return group;
	}

	public Group createEndsGroup(Composite c) {
		Group group = new Group(c, SWT.SHADOW_NONE);
		group.setText("Ends");
		group.setLayout(new GridLayout(2, false));

		btnEndDateNever = new Button(group, SWT.RADIO);
		GridData gd = new GridData();
		btnEndDateNever.setLayoutData(gd);
		gd.horizontalSpan = 2;
		btnEndDateNever.setText("Never");
		btnEndDateNever.setSelection(true);
		btnEndDateNever.addSelectionListener(listener);

		btnSpecEndDate = new Button(group, SWT.RADIO);
		btnSpecEndDate.setText("On specific date");
		btnSpecEndDate.addSelectionListener(listener);

		dtEndDate = new DateTime(group, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN | SWT.LONG);
		// Defaults the end date to one month after now. Calendar months are zero-based, like the
		// month DateTime.setDate takes, so no shift is needed; add clamps the day, e.g. January 31
		// becomes the last day of February.
		Calendar instance = Calendar.getInstance();
		instance.setTimeInMillis(System.currentTimeMillis());
		instance.add(Calendar.MONTH, 1);
		dtEndDate.setDate(instance.get(Calendar.YEAR), instance
				.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));

		SelectionAdapter endDateListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateEndDate();
				wizardDataChanged();
			}
		};

		dtEndDate.addSelectionListener(endDateListener);

		// Seeds the end fields from the default date even while Never is selected.
		updateEndDate();

		return group;
	}

	public Group createIntervalPane(Composite c) {
		Group group = new Group(c, SWT.NONE);
		group.setText("Repeat");

		group.setLayout(new GridLayout());

		// Rebuilds all three mode bits from the current widget states on each click of Repeat or
		// Limit, so the repeat and limit bits match their checkboxes. The end bit is taken from
		// the Never radio at that moment.
		SelectionAdapter modeListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (btnEndDateNever.getSelection()) {
					getWizardData().mode &= ~ISchedulingData.MODE_ENABLED_END;
				} else {
					getWizardData().mode |= ISchedulingData.MODE_ENABLED_END;
				}

				if (btnRepeat.getSelection()) {
					getWizardData().mode |= ISchedulingData.MODE_ENABLE_REPEAT;
				} else {
					getWizardData().mode &= ~ISchedulingData.MODE_ENABLE_REPEAT;
				}

				if (btnLimit.getSelection()) {
					getWizardData().mode |= ISchedulingData.MODE_LIMIT_MAX_EXECUTION;
				} else {
					getWizardData().mode &= ~ISchedulingData.MODE_LIMIT_MAX_EXECUTION;
				}

				updateButtons();
				wizardDataChanged();
			}
		};

		btnRepeat = new Button(group, SWT.CHECK);
		btnRepeat.setText("Repeat on interval");
		btnRepeat.addSelectionListener(modeListener);

		Composite repeat = new Composite(group, SWT.NONE);
		GridLayout gl = new GridLayout();
		// The 20-pixel left indent nests the repeat options under the checkbox; this layout is set
		// on repeat at the end of the method.
		gl.marginLeft = 20;

		Composite repEveComp = new Composite(repeat, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);
		repEveComp.setLayout(gridLayout);
		repEveComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		lblRepeatEvery = new Label(repEveComp, SWT.NONE);
		lblRepeatEvery.setText("every");
		cbRepeatEvery = new ComboViewer(repEveComp, SWT.BORDER);
		cbRepeatEvery.getControl().setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));
		cbRepeatEvery.setContentProvider(ArrayContentProvider.getInstance());
		cbRepeatEvery.setLabelProvider(new LabelProvider());
		cbRepeatEvery.setInput(RepeatFor.everyTime());
		// When the interval changes, the duration list is cut down to options at least as long as
		// the interval. If no duration is selected, or the selected one is shorter, the first
		// remaining option (the shortest) is selected and stored in repeatFor.
		cbRepeatEvery.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (!selection.isEmpty()) {
					RepeatFor repFor = (RepeatFor) ((StructuredSelection) selection)
							.getFirstElement();
					getWizardData().repeatEvery = repFor.getPeriod();

					RepeatFor forSel = (RepeatFor) ((StructuredSelection) cbRepeatFor
							.getSelection()).getFirstElement();
					// Example: if repeatEvery becomes 7,200,000 ms (2 hours) while a 1-hour
					// duration is selected, the list is rebuilt to run from 2 to 24 hours and 2
					// hours is selected.
					if (forSel == null || repFor.getPeriod() > forSel.getPeriod()) {
						// we need to truncate
						RepeatFor rf = buildAndSetFor(repFor.getPeriod());
						cbRepeatFor.setSelection(new StructuredSelection(rf));
						getWizardData().repeatFor = rf.getPeriod();
						wizardDataChanged();
					}
				}
			}
		});
		lblRepeatFor = new Label(repEveComp, SWT.NONE);
		lblRepeatFor.setText("for");
		cbRepeatFor = new ComboViewer(repEveComp, SWT.BORDER);
		cbRepeatFor.setContentProvider(ArrayContentProvider.getInstance());
		cbRepeatFor.setLabelProvider(new LabelProvider());
		cbRepeatFor.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				if (!selection.isEmpty()) {
					RepeatFor repFor = (RepeatFor) ((StructuredSelection) selection)
							.getFirstElement();
					getWizardData().repeatFor = repFor.getPeriod();
					wizardDataChanged();
				}
			}
		});

		cbRepeatFor.getControl().setLayoutData(
				new GridData(GridData.FILL_HORIZONTAL));
		// With min 0 all 24 hourly durations are listed but none is selected, so repeatFor stays
		// unset until the user or the interval listener picks one.
		buildAndSetFor(0);

		Composite limit = new Composite(repeat, SWT.NONE);
		limit.setLayout(new RowLayout());
		btnLimit = new Button(limit, SWT.CHECK);
		btnLimit.setText("Limit maximum execution");
		btnLimit.addSelectionListener(modeListener);

		spinnerLimit = new Spinner(limit, SWT.BORDER);
		spinnerLimit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getWizardData().maxRepeatCount = spinnerLimit.getSelection();
				wizardDataChanged();
			}
		});
		lblTimes = new Label(limit, SWT.NONE);
		lblTimes.setText("times");

		repeat.setLayout(gl);
		return group;
	}

	/**
	 * Lists the hourly durations from 1 to 24 hours whose length in milliseconds is at least min,
	 * makes them the duration combo's input and returns the shortest. For example, min 5,400,000
	 * (90 minutes) skips 1 hour (3,600,000) and returns 2 hours. Returns null when min exceeds 24
	 * hours.
	 */
	protected RepeatFor buildAndSetFor(long min) {
		List<RepeatFor> list = Lists.newArrayList();
		for (int i = 1; i <= 24; i++) {
			if (i * 60000L * 60L >= min) {
				list.add(new RepeatFor(i * 60000L * 60L, i
						+ " hour" + (i > 1 ? "s" : "")));
			}
		}
		cbRepeatFor.setInput(list);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Interval, duration and the limit checkbox follow Repeat. The spinner and its label need both
	 * Repeat and Limit. The end-date picker follows the specific-date radio.
	 */
	protected void updateButtons() {
		boolean sel = btnRepeat.getSelection();
		lblRepeatEvery.setEnabled(sel);
		lblRepeatFor.setEnabled(sel);

		cbRepeatFor.getControl().setEnabled(sel);
		cbRepeatEvery.getControl().setEnabled(sel);

		btnLimit.setEnabled(sel);

		lblTimes.setEnabled(btnLimit.getSelection() && sel);
		spinnerLimit.setEnabled(sel && btnLimit.getSelection());
		// Skipped while the Ends group has not been built.
		if(dtEndDate != null) {
			dtEndDate.setEnabled(btnSpecEndDate.getSelection());
		}
	}

	/**
	 * Hook for the pane placed above Starts and Ends; createContent sets fill-horizontal layout
	 * data on whatever it returns.
	 */
	public Composite createRepeatePane(Composite c) {
		return null;
	};

	/**
	 * The constructor hands a WizardData to the superclass, and this method casts it back for
	 * typed field access.
	 */
	public WizardData getWizardData() {
		return (WizardData) super.getWizardData();
	}

	/**
	 * Reads e.data as a Date and keeps only its 24-hour time of day, e.g. 14:05:30 gives fireHours
	 * 14, fireMinutes 5 and fireSeconds 30.
	 */
	protected void setWizardStartTime(SelectionEvent e) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(((Date) e.data).getTime());
		getWizardData().fireSeconds = cal.get(Calendar.SECOND);
		getWizardData().fireMinutes = cal.get(Calendar.MINUTE);
		getWizardData().fireHours = cal.get(Calendar.HOUR_OF_DAY);
	}

	protected int getCDateTimeFlagsForStartDate() {
		return 276824067;
	}
	
	/**
	 * The end time is always midnight at the start of the chosen date, and the month is DateTime's
	 * zero-based value.
	 */
	protected void updateEndDate() {
		this.getWizardData().endYear = dtEndDate.getYear();
		this.getWizardData().endMonth = dtEndDate.getMonth();
		this.getWizardData().endDay = dtEndDate.getDay();
		this.getWizardData().endHours = 0;
		this.getWizardData().endMinutes = 0;
		this.getWizardData().endSeconds = 0;
	}

	/**
	 * Combines the date from one picker with the time from the other.
	 */
	protected void updateStartDate() {
		this.getWizardData().startYear = dtStartDate.getYear();
		this.getWizardData().startMonth = dtStartDate.getMonth();
		this.getWizardData().startDay = dtStartDate.getDay();

		this.getWizardData().startHours = dtStartTime.getHours();
		this.getWizardData().startMinutes = dtStartTime.getMinutes();
		this.getWizardData().startSeconds = dtStartTime.getSeconds();
	}

}
