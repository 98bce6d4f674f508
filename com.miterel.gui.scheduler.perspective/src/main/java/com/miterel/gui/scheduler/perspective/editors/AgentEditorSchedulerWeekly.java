/*
 * Builds the weekly schedule form, which has a fire-time picker, a combo for a repeat interval of
 * 1 to 52 weeks, and one check box per weekday. Widget listeners write into the shared WizardData
 * and call wizardDataChanged unless populating is set. The chosen days are kept as a bit mask in
 * weeklyDaysOfWeek. populate reverses the flow, restoring the combo, the time and each box from
 * that data.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Maps;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;
import com.miterel.gui.server.core.utils.SchedulerUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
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

public class AgentEditorSchedulerWeekly extends AgentEditorSchedulerComposite {
    private ComboViewer viewerRepeat;
    private DateTime dtFireTime;
    /**
     * Maps each day item to its check box so populate can tick the boxes from the stored day mask.
     */
    private Map<SchedulerUtils.Item, Button> buttons = Maps.newHashMap();

    public AgentEditorSchedulerWeekly(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
	super(page, parent, toolkit, wizardData);
	setLayout(new GridLayout(3, true));
	NewFormPropertiesComposite properties = new NewFormPropertiesComposite(this, toolkit);
	properties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
	properties.beginColumns(1, 1);
	dtFireTime = properties.createDateTime("Fire at:", SWT.TIME | SWT.LONG | SWT.BORDER).get();
	dtFireTime.addSelectionListener(new SelectionAdapter() {
	    @Override
	    public void widgetSelected(SelectionEvent e) {
		if (!populating) {
		    getWizardData().fireSeconds = dtFireTime.getSeconds();
		    getWizardData().fireMinutes = dtFireTime.getMinutes();
		    getWizardData().fireHours = dtFireTime.getHours();
		    wizardDataChanged();
		}
	    }
	});
	List<RepeatFor> input = new ArrayList<RepeatFor>();
	// Entries run from 1 to 52, each built with a label such as "2 week".
	for (int i = 1; i <= 52; i++) {
	    input.add(new RepeatFor(i, i + " week"));
	}
	viewerRepeat = properties.createComboViewer("Repeat every:", SWT.BORDER).get();
	viewerRepeat.setContentProvider(new ArrayContentProvider());
	viewerRepeat.setInput(input);
	viewerRepeat.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		if (!populating) {
		    StructuredSelection selection = (StructuredSelection) event.getSelection();
		    // An empty selection stores -1; choosing the entry built from i = 4 stores 4.
		    getWizardData().weeklyRepeat = (int) (selection.isEmpty() ? -1 : ((RepeatFor) selection.getFirstElement()).getPeriod());
		    wizardDataChanged();
		}
	    }
	});
	Group groupDaysOfWeek = new Group(this, SWT.NONE);
	groupDaysOfWeek.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING));
	groupDaysOfWeek.setText("Select the days of week");
	groupDaysOfWeek.setLayout(new GridLayout(3, true));
	// Creates one check box for each item of SchedulerUtils.days through the form toolkit, placed
	// three to a row.
	for (final SchedulerUtils.Item item : SchedulerUtils.days) {
	    Button btn = toolkit.createButton(groupDaysOfWeek, item.getFullName(), SWT.CHECK);
	    buttons.put(item, btn);
	    btn.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
		    if (!populating) {
			// set or clear this day's bit in the mask
			int days = getWizardData().weeklyDaysOfWeek;
			boolean selected = ((Button) e.getSource()).getSelection();
			// Example: a mask of 3 with a day flag of 4 becomes 7 when the box is ticked, and
			// clearing that day from 7 gives 3 again.
			getWizardData().weeklyDaysOfWeek = selected ? (days | item.getFlag()) : (days & ~item.getFlag());
			wizardDataChanged();
		    }
		}
	    });
	}
    }

    @Override
    protected void populate() {
        // The combo is matched against a new RepeatFor built from weeklyRepeat, so the stored
        // value selects the viewer entry that is equal to it.
        viewerRepeat.setSelection(new StructuredSelection(new RepeatFor(getWizardData().weeklyRepeat)));
        dtFireTime.setSeconds(wizardData.fireSeconds);
        dtFireTime.setMinutes(wizardData.fireMinutes);
        dtFireTime.setHours(wizardData.fireHours);
        for (SchedulerUtils.Item item : SchedulerUtils.days) {
            // Each box is ticked exactly when its day's flag bit is set in weeklyDaysOfWeek.
            buttons.get(item).setSelection((item.getFlag() & getWizardData().weeklyDaysOfWeek) != 0);
        }
    }
}
