/*
 * Draws a paginator statement as a statement figure labelled "Paginator", with a bracketed suffix
 * telling how the page is found. It relabels the figure when the next-page pattern changes, and
 * hands out its model as the Ajax support for this part.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statements.IAjaxSupport;
import com.miterel.core.engine.statements.PaginatorStatement;
import com.miterel.gui.gef.figures.StatementFigure;

public class PaginatorEditPart extends StatementEditPart implements IAjaxSupportEditPart {

	protected StatementFigure newFigureInstance(){
		return super.newFigureInstance();
	}
	
    @Override
    protected void updateLabelText(StatementFigure figure, IStatement statement) {
        // Variable mode is checked first, so it shows "Paginator [Var]" even if a pattern is set.
        // Otherwise a pattern named X gives "Paginator [X]", and with no pattern the label stays
        // "Paginator".
        String text = "Paginator";
        // paginator mode 1 takes the page from a variable
        if(getPaginatorStatement().getPaginatorMode()==PaginatorStatement.MODE_VARIABLE){
            text += " [Var]";
        }else if(getPaginatorStatement().getPagePattern()!=null){
            text += " ["+getPaginatorStatement().getPagePattern().getName()+"]";
        }
        figure.setText(text);
    }
    
	protected void onStatementChanged(String propertyName, Object oldValue, Object newValue) {
	    // Only the next-page pattern property refreshes the label. Other property changes leave it
	    // unchanged.
	    if("next_page_pattern".equals(propertyName)){
	        updateLabelText((StatementFigure)getFigure(), getPaginatorStatement());
	    }
	}
	
	/**
	 * The model must be a PaginatorStatement, or this cast throws ClassCastException.
	 */
	public PaginatorStatement getPaginatorStatement(){
		return (PaginatorStatement)getModel();
	}

    public IAjaxSupport getAjaxSupport() {
        return getPaginatorStatement();
    }
}
