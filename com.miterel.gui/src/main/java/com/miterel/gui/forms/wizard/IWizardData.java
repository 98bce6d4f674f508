/*
 * Holds the object a wizard works on and whether it is new.
 */
package com.miterel.gui.forms.wizard;

public interface IWizardData {
	boolean isNewObject();
	
	Object getObject();
}
