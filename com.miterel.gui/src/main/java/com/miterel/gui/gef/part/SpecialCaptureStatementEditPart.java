/*
 * Edit part for a special capture statement that builds on the default capture part and relabels
 * the figure only when the special type or special properties change. getCaptureStatement narrows
 * the inherited result to SpecialCaptureStatement. The listener is attached to it after
 * super.activate() and removed before super.deactivate().
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statements.SpecialCaptureStatement;

public class SpecialCaptureStatementEditPart extends DefaultCaptureStatementEditPart{
    
	private IObjectChangeListener listener = new IObjectChangeListener() {

        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            if (propertyName == "special_type" || propertyName == "special_properties") {
                updateLabel();
            }
        }
	    
	};

	public SpecialCaptureStatement getSpecialCaptureStatement(){
		return (SpecialCaptureStatement)getModel();
	}
	
	public SpecialCaptureStatement getCaptureStatement() {
		return (SpecialCaptureStatement)super.getCaptureStatement();
	}

	@Override
	public void activate() {
		super.activate();
		getCaptureStatement().addObjectChangeListener(listener);
	}

	@Override
	public void deactivate() {
		getCaptureStatement().removeObjectChangeListener(listener);
		super.deactivate();
	}
}
