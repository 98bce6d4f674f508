/*
 * Statement figure for an ICaptureStatement, paired with EmbeddedCrawlerCaptureStatementEditPart;
 * construction and drawing come entirely from StatementFigure.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.gui.gef.part.EmbeddedCrawlerCaptureStatementEditPart;

public class EmbeddedCrawlerCaptureStatementFigure extends StatementFigure {
	public EmbeddedCrawlerCaptureStatementFigure(
		EmbeddedCrawlerCaptureStatementEditPart editPart,
		ICaptureStatement statement) {
		super(editPart, statement);
	}
}
