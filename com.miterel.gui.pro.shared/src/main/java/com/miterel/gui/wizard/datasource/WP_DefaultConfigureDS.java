package com.miterel.gui.wizard.datasource;

import com.miterel.gui.wizard.MyWizardPage;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A page of the data source wizard with fixed neighbours: the page given as next follows it, the page given as
 * previous (or the one the dialog came from) precedes it.
 */
public abstract class WP_DefaultConfigureDS extends MyWizardPage {

	private IWizardPage nextPage;

	protected WP_DefaultConfigureDS(String pageName, WD_NewDS wizardData, MyWizardPage previousPage, MyWizardPage nextPage) {
		super(pageName, wizardData);
		setPreviousPage(previousPage);
		this.nextPage = nextPage;
	}

	public void setNextPage(IWizardPage nextPage) {
		this.nextPage = nextPage;
	}

	@Override
	public IWizardPage getNextPage() {
		return nextPage;
	}

	@Override
	public WD_NewDS getWizardData() {
		return (WD_NewDS) super.getWizardData();
	}
}
