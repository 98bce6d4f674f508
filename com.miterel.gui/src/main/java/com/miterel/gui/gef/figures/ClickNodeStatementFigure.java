/*
 * Statement figure paired with ClickNodeStatementEditPart that adds no behaviour beyond
 * StatementFigure.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;
import com.miterel.gui.gef.part.ClickNodeStatementEditPart;

public class ClickNodeStatementFigure extends StatementFigure {
	public ClickNodeStatementFigure(ClickNodeStatementEditPart editPart, IStatement statement) {
		super(editPart, statement);
	}
}
