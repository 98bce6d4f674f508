/*
 * Callbacks fired when a wizard page's state or message changes.
 */
package com.miterel.gui.forms.wizard;

public interface IWizardListener {
	
	void pageStateChanged(IWizardPage page);
	
	void messageChanged(IWizardPage page, WizardMessage message);

}
