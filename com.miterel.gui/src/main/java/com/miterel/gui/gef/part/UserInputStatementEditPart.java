/*
 * Edit part for a user input statement that relabels its figure only when the "paramName" property
 * is reported. The listener is registered on the model seen as a UserInputStatement. It is added
 * after super.activate() and removed before super.deactivate(), so it works only while the part is
 * active.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statements.SpecialCaptureStatement;
import com.miterel.core.engine.statements.UserInputStatement;

public class UserInputStatementEditPart extends StatementEditPart {
	
	private IObjectChangeListener listener = new IObjectChangeListener() {

        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            if (propertyName == "paramName") {
                updateLabel();
            }
        }
	    
	};
	
	public SpecialCaptureStatement getSpecialCaptureStatement(){
		return (SpecialCaptureStatement)getModel();
	}
	
	public UserInputStatement getUserInputStatement(){
		return (UserInputStatement)getModel();
	}

	@Override
	public void activate() {
		super.activate();
		getUserInputStatement().addObjectChangeListener(listener);
	}

	@Override
	public void deactivate() {
		getUserInputStatement().removeObjectChangeListener(listener);
		super.deactivate();
	}
}
