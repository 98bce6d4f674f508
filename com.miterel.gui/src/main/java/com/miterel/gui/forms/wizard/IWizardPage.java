/*
 * One wizard page: it builds its controls, reports completeness, data and a message, and is told
 * when it is shown or hidden.
 */
package com.miterel.gui.forms.wizard;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public interface IWizardPage {

	void createContent(Composite comp, FormToolkit toolkit);

	boolean isPageComplete();

	void onShow(boolean firstShow);

	void onHide();

	WizardMessage getMessage();
	
	IWizardData getWizardData();
	
}
