/*
 * Statement figure paired with LoadPageEditPart; StatementFigure supplies all of its behaviour.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;
import com.miterel.gui.gef.part.LoadPageEditPart;

public class LoadPageFigure extends StatementFigure {

	public LoadPageFigure(LoadPageEditPart editPart, IStatement statement) {
		super(editPart, statement);
	}
}
