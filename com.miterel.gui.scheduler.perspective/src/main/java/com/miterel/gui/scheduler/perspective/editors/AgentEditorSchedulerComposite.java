package com.miterel.gui.scheduler.perspective.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * One kind of schedule (daily, weekly, ...) on the task editor's Scheduler page. The page stacks one of these per
 * kind and shows the one of the chosen kind; {@link #populateData()} shows the wizard data in it.
 */
public abstract class AgentEditorSchedulerComposite extends Composite {

	protected AgentEditorFormPage page;
	protected FormToolkit toolkit;
	protected WizardData wizardData;

	/** set while the composite shows the data, so widget events are not taken for edits */
	protected boolean populating;

	public AgentEditorSchedulerComposite(AgentEditorFormPage page, Composite parent, FormToolkit toolkit, WizardData wizardData) {
		super(parent, SWT.NONE);
		this.page = page;
		this.toolkit = toolkit;
		this.wizardData = wizardData;
		if (toolkit != null) {
			toolkit.adapt(this);
		}
	}

	public WizardData getWizardData() {
		return wizardData;
	}

	protected void wizardDataChanged() {
		if (!populating) {
			page.wizardDataChanged();
		}
	}

	public void populateData() {
		boolean old = populating;
		populating = true;
		try {
			populate();
		} finally {
			populating = old;
		}
	}

	protected abstract void populate();
}
