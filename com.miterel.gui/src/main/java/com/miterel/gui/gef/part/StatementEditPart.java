/*
 * Base edit part for statements: createFigure gets the figure from newFigureInstance and then
 * labels it through updateLabelText. Subclasses replace either hook.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.gui.gef.figures.StatementFigure;

public class StatementEditPart extends MyAbstractStatementEditPart{

	protected StatementFigure createFigure(){
		StatementFigure fig = newFigureInstance();
		updateLabelText(fig,getStatement());
		return fig;
	}
	
	protected void updateLabelText(StatementFigure figure, IStatement statement){
		figure.setText(statement.getEditPartLabel());
	}

	protected StatementFigure newFigureInstance(){
		return new StatementFigure(this, getStatement());
	}

	/**
	 * Reapplies the label to the figure already created; subclass listeners call this.
	 */
	public void updateLabel(){
		updateLabelText((StatementFigure)getFigure(),getStatement());
	}
	
	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
	}
}
