/*
 * Figure that can report the script statement it represents.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;

import org.eclipse.draw2d.IFigure;

public interface IStatementFigure extends IFigure{
	IStatement getStatement();

}
