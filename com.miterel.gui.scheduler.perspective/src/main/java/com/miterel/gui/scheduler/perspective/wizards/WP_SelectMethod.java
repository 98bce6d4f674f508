/*
 * Offers the first choice of the scheduling wizard, a list of modes from daily to cron, and routes
 * the wizard by that choice. The selection listener stores the chosen option's key in the shared
 * WizardData and asks the container to refresh its buttons, which re-queries isPageComplete and
 * getNextPage. getNextPage then defers to WizardData.calcNextPage, so the key chosen here decides
 * which page follows.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.gui.components.OptionsComposite;
import com.miterel.gui.wizard.MyWizardPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class WP_SelectMethod extends MyWizardPage {

	private WizardData wizardData;

	private OptionsComposite optionsComposite;

	protected WP_SelectMethod(WizardData wizardData) {
		super("SelectMode");
		this.wizardData = wizardData;
		setTitle("Scheduler");
		setDescription("Select scheduling mode.");
	}

	public void createControl(Composite parent) {
		optionsComposite = new OptionsComposite(parent, SWT.NONE);
		
		optionsComposite.addOption("Daily",
				"Run the task daily. It is possible to specify the working / weekend.",
				"daily");
		optionsComposite.addOption("Weekly",
				"Run the task every week. It is possible to specify days of the week.",
				"weekly");
		optionsComposite.addOption("Monthly",
				"Run the task every month at a certain time.",
				"monthly");
		optionsComposite.addOption("One Time Only",
				"Run once at specified time.",
				"one_time");
		
		optionsComposite.addOptionSeprator();

		optionsComposite.addOption("Use Cron",
				"Use CRON expressions to planning tasks.",
				"cron");
		
		optionsComposite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The event data is cast to String, e.g. "weekly", the key passed with that
				// option.
				wizardData.nextPageID = (String) e.data;
				getContainer().updateButtons();
			}
		});

		setControl(optionsComposite);

	}

	@Override
	public boolean isPageComplete() {
		// Next stays disabled until an option is selected.
		return optionsComposite.getSelection() != null;
	}
	
	@Override
	public IWizardPage getNextPage() {
		return wizardData.calcNextPage();
	}

}
