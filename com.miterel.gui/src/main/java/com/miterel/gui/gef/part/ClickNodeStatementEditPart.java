/*
 * Edit part for a click-node statement: it draws the statement with its own figure and labels it
 * from the statement's mode and data. It offers the same model as its browser-configuration and
 * Ajax support, and redraws the label when mode or data changes.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statements.ClickNodeStatement;
import com.miterel.core.engine.statements.IAjaxSupport;
import com.miterel.core.engine.statements.IBrowserConfigurationSupport;
import com.miterel.core.engine.statements.IPageActionStatement;
import com.miterel.gui.gef.figures.ClickNodeStatementFigure;
import com.miterel.gui.gef.figures.StatementFigure;

public class ClickNodeStatementEditPart extends StatementEditPart implements
		IBrowserConfigurationSupportEditPart, IAjaxSupportEditPart {

	@Override
	protected StatementFigure newFigureInstance() {
		return new ClickNodeStatementFigure(this, getClickNodeStatement());
	}

	public ClickNodeStatement getClickNodeStatement() {
		return (ClickNodeStatement) getModel();
	}

	@Override
	protected void updateLabelText(StatementFigure figure, IStatement statement) {
		// The cast needs the statement to be an IPageActionStatement; any other type throws
		// ClassCastException.
		IPageActionStatement action = (IPageActionStatement) statement;
		// Mode 1 shows "Node"; other modes show the statement's data.
		figure.setText("Click "
				+ (action.getMode() == IPageActionStatement.MODE_NODE ? "Node"
						: action.getData()));
	}

	@Override
	public IBrowserConfigurationSupport getBrowserSupport() {
		// The model implements both support interfaces, so this getter and the Ajax one return the
		// same object.
		return getClickNodeStatement();
	}

	@Override
	public IAjaxSupport getAjaxSupport() {
		return getClickNodeStatement();
	}

	@Override
	protected void onStatementChanged(String prop, Object oldValue,
			Object newValue) {
		// The label shows the mode and the data.
		if ("mode".equals(prop) || "data".equals(prop)) {
			updateLabel();
		}
	}

}
