/*
 * Builds the monthly schedule form, which has a fire-time picker, a choice between a numbered day
 * of the month or a rank plus weekday, and a grid of month check boxes. Each widget listener
 * copies its value into the shared WizardData and calls wizardDataChanged, but does nothing while
 * the inherited populating flag is set. populate works the other way, pushing WizardData back into
 * the widgets. The radio listener and populate both end by calling updateButtons, so only the
 * combos of the chosen mode stay enabled.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Maps;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.utils.SchedulerUtils;
import com.miterel.gui.utils.NamedItemLabelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AgentEditorSchedulerMonthly extends AgentEditorSchedulerComposite {
    private ComboViewer viewerRepeat, cvRank, cvDayOfWeek;
    private Button btnSelectDay, btnSelectRank;
    private DateTime dtFireTime;
    /**
     * Maps each month item to its check box so populate can tick the boxes from the stored month
     * mask; it is filled once in the constructor.
     */
    private Map<SchedulerUtils.Item, Button> buttons = Maps.newHashMap();

    public AgentEditorSchedulerMonthly(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
	super(page, parent, toolkit, wizardData);
	// Three equal-width columns: the fire time and repeat group fill the first cell and the month
	// group fills the second.
	setLayout(new GridLayout(3, true));
	Composite c1 = new Composite(this, SWT.NONE);
	GridLayout gl = new GridLayout();
	gl.marginHeight = 0;
	gl.marginWidth = 0;
	c1.setLayout(gl);
	c1.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	NewPropertiesComposite properties = new NewPropertiesComposite(c1);
	properties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	properties.beginColumns(1, 1);
	dtFireTime = properties.createDateTime("Fire at:", SWT.TIME | SWT.LONG | SWT.BORDER).get();
	dtFireTime.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		// Edits are ignored while populating is set; otherwise hours, minutes and seconds are
		// stored as three separate fields before wizardDataChanged is called.
		if (!populating) {
		    getWizardData().fireSeconds = dtFireTime.getSeconds();
		    getWizardData().fireMinutes = dtFireTime.getMinutes();
		    getWizardData().fireHours = dtFireTime.getHours();
		    wizardDataChanged();
		}
	    }
	});
	Group groupRepeatFor = new Group(c1, SWT.NONE);
	groupRepeatFor.setText("Repeat every");
	groupRepeatFor.setLayout(new GridLayout(2, false));
	groupRepeatFor.setLayoutData(new GridData(GridData.FILL_BOTH));
	btnSelectDay = new Button(groupRepeatFor, SWT.RADIO);
	// Day mode is the default, and the updateButtons call at the end of the constructor enables
	// only the day combo to match it.
	btnSelectDay.setSelection(true);
	List<RepeatFor> input = new ArrayList<RepeatFor>();
	// Offers periods 1 through 31, one for each possible day of the month, with labels such as "3
	// day".
	for (int i = 1; i <= 31; i++) {
	    input.add(new RepeatFor(i, i + " day"));
	}
	viewerRepeat = new ComboViewer(groupRepeatFor);
	viewerRepeat.setContentProvider(ArrayContentProvider.getInstance());
	viewerRepeat.setLabelProvider(new LabelProvider());
	viewerRepeat.setInput(input);
	viewerRepeat.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		if (!populating) {
		    StructuredSelection selection = (StructuredSelection) event.getSelection();
		    // An empty selection stores -1 instead of a day; picking the entry built from i = 12
		    // stores 12.
		    getWizardData().monthlyDay = (int) (selection.isEmpty() ? -1 : ((RepeatFor) selection.getFirstElement()).getPeriod());
		    wizardDataChanged();
		}
	    }
	});
	btnSelectRank = new Button(groupRepeatFor, SWT.RADIO);
	Composite c = new Composite(groupRepeatFor, SWT.NONE);
	GridLayout layout = new GridLayout(2, false);
	layout.marginHeight = 0;
	layout.marginWidth = 0;
	c.setLayout(layout);
	cvRank = new ComboViewer(c);
	cvRank.setContentProvider(ArrayContentProvider.getInstance());
	cvRank.setLabelProvider(NamedItemLabelProvider.getInstance());
	cvRank.setInput(SchedulerUtils.ranks);
	cvRank.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		if (!populating) {
		    SchedulerUtils.Item selection = (SchedulerUtils.Item) ((StructuredSelection) event.getSelection()).getFirstElement();
		    // Stores the flag of the chosen rank item, not its position in the list.
		    getWizardData().monthlyRank = selection.getFlag();
		    wizardDataChanged();
		}
	    }
	});
	cvDayOfWeek = new ComboViewer(c);
	cvDayOfWeek.setContentProvider(ArrayContentProvider.getInstance());
	cvDayOfWeek.setLabelProvider(NamedItemLabelProvider.getInstance());
	cvDayOfWeek.setInput(SchedulerUtils.days);
	cvDayOfWeek.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		if (!populating) {
		    SchedulerUtils.Item selection = (SchedulerUtils.Item) ((StructuredSelection) event.getSelection()).getFirstElement();
		    getWizardData().monthlyDayOfWeek = selection.getFlag();
		    wizardDataChanged();
		}
	    }
	});
	Group groupSelectMonths = new Group(this, SWT.NONE);
	groupSelectMonths.setLayoutData(new GridData(GridData.FILL_BOTH));
	groupSelectMonths.setText("Select the months");
	groupSelectMonths.setLayout(new GridLayout(3, true));
	// Both radio buttons share this listener; it reads which radio is now selected rather than
	// which one fired, and leaves monthlyMode unchanged if neither is selected.
	SelectionAdapter selectionAdapter = new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (!populating) {
		    if (btnSelectDay.getSelection()) {
			getWizardData().monthlyMode = ISDMonthly.MODE_SELECT_DAY;
		    }
		    else if (btnSelectRank.getSelection()) {
			getWizardData().monthlyMode = ISDMonthly.MODE_SELECT_RANK;
		    }
		    updateButtons();
		    wizardDataChanged();
		}
	    }
	};
	btnSelectDay.addSelectionListener(selectionAdapter);
	btnSelectRank.addSelectionListener(selectionAdapter);

	// Creates one check box for each entry of SchedulerUtils.months, placed three to a row.
	for (final SchedulerUtils.Item item : SchedulerUtils.months) {
	    Button btn = new Button(groupSelectMonths, SWT.CHECK);
	    btn.setText(item.getFullName());
	    buttons.put(item, btn);
	    btn.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (!populating) {
			// set or clear this month's bit in the mask
			int flags = getWizardData().monthlyMonthsOfYear;
			boolean selected = ((Button) e.getSource()).getSelection();
			// Example: a mask of 5 with a month flag of 2 becomes 7 when the box is ticked, and 7
			// goes back to 5 when it is cleared; other months' bits are left alone.
			getWizardData().monthlyMonthsOfYear = selected ? (flags | item.getFlag()) : (flags & ~item.getFlag());
			wizardDataChanged();
		    }
		}
	    });
	}
	// Sets the initial enabled state, because setting a radio selection in code fires no selection
	// event.
	updateButtons();
    }

    /**
     * Enables the day combo only in day mode, and the rank and weekday combos only in rank mode,
     * based on the current radio state.
     */
    protected void updateButtons() {
        viewerRepeat.getControl().setEnabled(btnSelectDay.getSelection());
        cvRank.getControl().setEnabled(btnSelectRank.getSelection());
        cvDayOfWeek.getControl().setEnabled(btnSelectRank.getSelection());
    }

    @Override
    protected void populate() {
        // The selections are new objects built from stored values, so an entry is selected only if
        // the viewer finds one in its list that is equal to them.
        viewerRepeat.setSelection(new StructuredSelection(new RepeatFor(getWizardData().monthlyDay)));
        cvRank.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyRank)));
        cvDayOfWeek.setSelection(new StructuredSelection(new SchedulerUtils.Item(getWizardData().monthlyDayOfWeek)));
        dtFireTime.setSeconds(wizardData.fireSeconds);
        dtFireTime.setMinutes(wizardData.fireMinutes);
        dtFireTime.setHours(wizardData.fireHours);
        // A box is ticked exactly when its month's flag bit is set in monthlyMonthsOfYear.
        for (SchedulerUtils.Item item : SchedulerUtils.months) {
            buttons.get(item).setSelection((item.getFlag() & getWizardData().monthlyMonthsOfYear) != 0);
        }
        btnSelectDay.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_DAY);
        btnSelectRank.setSelection(getWizardData().monthlyMode == ISDMonthly.MODE_SELECT_RANK);
        // Radio setSelection sends no event, so the enabled state must be refreshed here to match
        // the restored mode.
        updateButtons();
    }
}
