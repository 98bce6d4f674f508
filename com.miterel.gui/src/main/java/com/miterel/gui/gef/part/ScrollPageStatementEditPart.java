/*
 * Edit part for a scroll page statement that relabels its figure on every property change of the
 * statement. The listener is registered only between activate and deactivate: it is added after
 * the inherited activate call and removed before the inherited deactivate call.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statements.ScrollPageStatement;

public class ScrollPageStatementEditPart extends StatementEditPart{
	
	private IObjectChangeListener listener = new IObjectChangeListener() {

        public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
            updateLabel();
        }
	    
	};
	
	public ScrollPageStatement getScrollPageStatement(){
		return (ScrollPageStatement)getModel();
	}

	@Override
	public void activate() {
		super.activate();
		getScrollPageStatement().addObjectChangeListener(listener);
	}

	@Override
	public void deactivate() {
		getScrollPageStatement().removeObjectChangeListener(listener);
		super.deactivate();
	}
}
