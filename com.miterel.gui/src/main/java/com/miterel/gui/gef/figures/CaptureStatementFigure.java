/*
 * Statement figure for an ICaptureStatement, paired with CaptureStatementEditPart; StatementFigure
 * supplies all of its behaviour.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.gui.gef.part.CaptureStatementEditPart;

public class CaptureStatementFigure extends StatementFigure {
	public CaptureStatementFigure(CaptureStatementEditPart editPart, ICaptureStatement statement) {
		super(editPart, statement);
	}
}
