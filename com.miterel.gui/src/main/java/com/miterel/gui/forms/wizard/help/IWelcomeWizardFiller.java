/*
 * Declares one parameterless fill step with no result.
 */
package com.miterel.gui.forms.wizard.help;

public interface IWelcomeWizardFiller {
	void fill();
}
