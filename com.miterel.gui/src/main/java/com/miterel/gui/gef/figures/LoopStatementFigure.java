/*
 * Container figure for a loop that stacks its children with the statement layout inside a
 * one-pixel dashed border. It uses the loop border, background and foreground colours from the
 * graphic preferences, and it stays selectable.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.gui.gef.editor.GraphicPreferences;
import com.miterel.gui.gef.layout.MyStatementLayout;
import com.miterel.gui.gef.part.LoopStatementEditPart;

import org.eclipse.draw2d.LineBorder;

public class LoopStatementFigure extends MyFigure implements IStatementFigure {


	public LoopStatementFigure(LoopStatementEditPart editPart) {
		super(editPart);
		setLayoutManager(new MyStatementLayout());
		setBorder(new DashedLineBorder(GraphicPreferences.getLoopBorderColor(),1));
		setBackgroundColor(GraphicPreferences.getLoopBackgroundColor());
		setForegroundColor(GraphicPreferences.getLoopForegroundColor());
		setOpaque(true);
	}



	public LoopStatement getLoopStatement(){
		// The cast holds because the constructor accepts only a LoopStatementEditPart, and
		// getEditPart returns that same final field.
		return ((LoopStatementEditPart)getEditPart()).getLoopStatement();
	}

	@Override
	public IStatement getStatement() {
		return getLoopStatement();
	}

}
