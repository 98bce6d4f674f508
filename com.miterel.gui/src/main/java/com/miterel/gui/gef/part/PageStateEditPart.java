/*
 * Edit part for a page state: it builds a PageStateFigure, sets its title from the state name
 * before returning it, and reads the model as a PageState.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.statemachine.PageState;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.PageStateFigure;

public class PageStateEditPart extends MyStateEditPart{
	

    @Override
	protected IMyFigure createFigure() {
		PageStateFigure figure = new PageStateFigure(this);
		updateTitleLabel(figure);
		return figure;
	}
    
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
	}

	public PageState getPageState(){
		return (PageState)getModel();
	}
}
