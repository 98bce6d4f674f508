/*
 * Wizard help page that passes its file name unchanged to DefaultFormattedTextWizardPage and adds
 * nothing else.
 */
package com.miterel.gui.scheduler.perspective.wizard.help;

import com.miterel.gui.forms.wizard.help.DefaultFormattedTextWizardPage;

public class DefaultSchedulerPage extends DefaultFormattedTextWizardPage {

	public DefaultSchedulerPage(String fileName) {
		super(fileName);
	}

}
