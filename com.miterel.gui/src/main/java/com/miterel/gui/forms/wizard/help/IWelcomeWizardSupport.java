/*
 * Reports whether the wizard is active or available in a perspective, and traces exceptions.
 */
package com.miterel.gui.forms.wizard.help;

public interface IWelcomeWizardSupport {
	boolean isWizardActive();
	
	boolean availableInPerspective(String perspectiveID);
	
	void traceException(Exception e);
}
