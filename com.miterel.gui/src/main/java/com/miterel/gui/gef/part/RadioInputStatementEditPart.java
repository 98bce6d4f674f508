/*
 * Edit part for a radio input statement, drawn with a RadioInputFigure bound to the statement.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statements.RadioInputStatement;
import com.miterel.gui.gef.figures.RadioInputFigure;
import com.miterel.gui.gef.figures.StatementFigure;

public class RadioInputStatementEditPart extends StatementEditPart{

	protected StatementFigure newFigureInstance(){
		return new RadioInputFigure(this, getInputStatement());
	}
    
	public RadioInputStatement getInputStatement(){
		return (RadioInputStatement)getModel();
	}

    @Override
    protected void updateLabelText(StatementFigure figure, IStatement statement) {
        // The label is fixed and ignores the statement's own label text.
        figure.setText("Input Radio");
    }
}
