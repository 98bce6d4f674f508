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
	private ComboViewer cv1;
	private ComboViewer cv2;
	private Button btn1;
	private Button btn2;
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
		updateStartFireTime();

		Group gr = new Group(monthlyPane, SWT.NONE);
		gr.setText("Repeat every");
		gr.setLayout(new GridLayout(2, false));
		gr.setLayoutData(new GridData(GridData.FILL_BOTH));

		btn1 = new Button(gr, SWT.RADIO);
		btn1.setSelection(true);
		List<RepeatFor> everyDays = new ArrayList<RepeatFor>();
		for (int i = 1; i <= 31; i++) {
			everyDays.add(new RepeatFor(i, i + " day"));
		}
		viewer = new ComboViewer(gr);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider());
		viewer.setInput(everyDays);
		viewer.setSelection(new StructuredSelection(new RepeatFor(getWizardData().monthlyDay)));
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				getWizardData().monthlyDay = (int) ((RepeatFor) se.getFirstElement()).getPeriod();
				wizardDataChanged();
			}
		});

		btn2 = new Button(gr, SWT.RADIO);
		Composite monthlyPane1 = new Composite(gr, SWT.NONE);
		GridLayout gl1 = new GridLayout(2, false);
		gl1.marginHeight = gl1.marginWidth = 0;
		monthlyPane1.setLayout(gl1);

		cv1 = new ComboViewer(monthlyPane1);
		cv1.setContentProvider(ArrayContentProvider.getInstance());
		cv1.setLabelProvider(NamedItemLabelProvider.getInstance());
		cv1.setInput(SchedulerUtils.ranks);
		cv1.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyRank)));
		cv1.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				SchedulerUtils.Item i = (SchedulerUtils.Item) se.getFirstElement();
				getWizardData().monthlyRank = i.getFlag();
				wizardDataChanged();
			}
		});

		cv2 = new ComboViewer(monthlyPane1);
		cv2.setContentProvider(ArrayContentProvider.getInstance());
		cv2.setLabelProvider(NamedItemLabelProvider.getInstance());
		cv2.setInput(SchedulerUtils.days);
		cv2.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyDayOfWeek)));
		cv2.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection se = (StructuredSelection) event.getSelection();
				SchedulerUtils.Item i = (SchedulerUtils.Item) se.getFirstElement();
				getWizardData().monthlyDayOfWeek = i.getFlag();
				wizardDataChanged();
			}
		});

		Group monthsGroup = new Group(panel, SWT.NONE);
		monthsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		monthsGroup.setText("Select the months");
		monthsGroup.setLayout(new GridLayout(3, true));

		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				getWizardData().monthlyMode = btn1.getSelection() ? ISDMonthly.MODE_SELECT_DAY : ISDMonthly.MODE_SELECT_RANK;
				updateButtons();
			}
		};
		btn1.addSelectionListener(listener);
		btn2.addSelectionListener(listener);
		btn1.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_DAY);
		btn2.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_RANK);

		for (final SchedulerUtils.Item item : SchedulerUtils.months) {
			Button btn = new Button(monthsGroup, SWT.CHECK);
			btn.setText(item.getFullName());
			btn.setSelection((item.getFlag() & getWizardData().monthlyMonthsOfYear) != 0);
			btn.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int monthlyMonthsOfYear = getWizardData().monthlyMonthsOfYear;
					boolean sel = ((Button) e.getSource()).getSelection();
					getWizardData().monthlyMonthsOfYear = sel ? monthlyMonthsOfYear | item.getFlag() : monthlyMonthsOfYear
							& ~item.getFlag();
					wizardDataChanged();
				};
			});
		}
		return pc;
	}

	@Override
	protected void updateButtons() {
		viewer.getControl().setEnabled(btn1.getSelection());
		cv1.getControl().setEnabled(btn2.getSelection());
		cv2.getControl().setEnabled(btn2.getSelection());
		super.updateButtons();
	}

	private void updateStartFireTime() {
		getWizardData().fireSeconds = dtFireTime.getSeconds();
		getWizardData().fireMinutes = dtFireTime.getMinutes();
		getWizardData().fireHours = dtFireTime.getHours();
	}
}
