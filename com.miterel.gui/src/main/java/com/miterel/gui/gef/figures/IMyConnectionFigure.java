/*
 * Connection figure that carries the state link it draws, which StateLinkRouter reads.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statemachine.IStateLink;

import org.eclipse.draw2d.Connection;

public interface IMyConnectionFigure extends Connection {
	void setLink(IStateLink link);
	IStateLink getLink();
}
