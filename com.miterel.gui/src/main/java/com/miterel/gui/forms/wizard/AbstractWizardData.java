/*
 * Wizard data whose held object is null when it marks new-object data.
 */
package com.miterel.gui.forms.wizard;

public class AbstractWizardData implements IWizardData {
    private Object object;
    public boolean isNewObject() {
        return object == null;
    }

    public Object getObject() {
        return object;
    }

}
