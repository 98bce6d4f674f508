/*
 * Callback asking the welcome wizard to refresh the page it shows.
 */
package com.miterel.gui.forms.wizard.help;

public interface IWelcomeWizardUpdater {

	void update();

}
