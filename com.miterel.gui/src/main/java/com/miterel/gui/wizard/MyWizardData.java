/*
 * Wizard data holder whose edit flag starts false.
 */
package com.miterel.gui.wizard;

public class MyWizardData {
	
	public boolean edit = false;

}
