/*
 * Edit part for a pause statement that relabels its figure on every property change of the
 * statement. The listener is attached after super.activate() and detached before
 * super.deactivate(), so it only runs while the part is active.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statements.PauseStatement;

public class PauseStatementEditPart extends StatementEditPart{
	
	private IObjectChangeListener listener = new IObjectChangeListener() {

        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            updateLabel();
        }
	    
	};
	public PauseStatement getPauseStatement(){
		return (PauseStatement)getModel();
	}

	@Override
	public void activate() {
		super.activate();
		getPauseStatement().addObjectChangeListener(listener);
	}

	@Override
	public void deactivate() {
		getPauseStatement().removeObjectChangeListener(listener);
		super.deactivate();
	}
}
