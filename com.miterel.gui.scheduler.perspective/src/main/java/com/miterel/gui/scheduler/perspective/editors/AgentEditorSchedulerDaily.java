package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Daily schedule: the time of day the task fires and every how many days.
 */
public class AgentEditorSchedulerDaily extends AgentEditorSchedulerComposite {
    private ComboViewer viewerRepeat;
    private DateTime dtFireTime;

    public AgentEditorSchedulerDaily(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
	super(page, parent, toolkit, wizardData);
	setLayout(new GridLayout(3, true));
	NewFormPropertiesComposite properties = new NewFormPropertiesComposite(this, toolkit);
	properties.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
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
	for (int i = 1; i <= 31; i++) {
	    input.add(new RepeatFor(i, i + " day" + (i > 1 ? "s" : "")));
	}
	viewerRepeat = properties.createComboViewer("Repeat every:", SWT.BORDER | SWT.READ_ONLY).get();
	viewerRepeat.setContentProvider(ArrayContentProvider.getInstance());
	viewerRepeat.setLabelProvider(new LabelProvider());
	viewerRepeat.setInput(input);
	viewerRepeat.addSelectionChangedListener(new ISelectionChangedListener() {
	    @Override
	    public void selectionChanged(SelectionChangedEvent event) {
		if (!populating) {
		    StructuredSelection selection = (StructuredSelection) event.getSelection();
		    if (!selection.isEmpty()) {
			getWizardData().dailyRepaet = (int) ((RepeatFor) selection.getFirstElement()).getPeriod();
			wizardDataChanged();
		    }
		}
	    }
	});
    }

    @Override
    protected void populate() {
	viewerRepeat.setSelection(new StructuredSelection(new RepeatFor(getWizardData().dailyRepaet)));
	dtFireTime.setTime(wizardData.fireHours, wizardData.fireMinutes, wizardData.fireSeconds);
    }
}
