/*
 * Polyline connection that keeps the state link it draws, for StateLinkRouter to read; the link is
 * null until setLink is called.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statemachine.IStateLink;

import org.eclipse.draw2d.PolylineConnection;

public class MyPolylineConnection extends PolylineConnection implements IMyConnectionFigure {
	private IStateLink link;
	public void setLink(IStateLink link) {
		this.link=link;
	}
	public IStateLink getLink() {
		return link;
	}
}
