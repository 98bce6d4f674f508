/*
 * Anchors the target end of a state-link connection at a fixed spot on its owner figure: a quarter
 * of the way across its bounds and 10 pixels above its top edge, whatever reference point is
 * passed in.
 */
package com.miterel.gui.gef.part.connector;

import com.miterel.core.engine.statemachine.IStateLink;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;

public class StateLinkEndAnchor extends AbstractConnectionAnchor {

	private ConnectionEditPart connection;

	public StateLinkEndAnchor(ConnectionEditPart conn, IFigure owner) {
		super(owner);
		connection = conn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.ConnectionAnchor#getLocation(org.eclipse.draw2d.geometry.Point)
	 */
	public Point getLocation(Point reference) {

		IFigure section = getOwner();
		Rectangle r = section.getBounds().getCopy();
		section.translateToAbsolute(r);
		IStateLink link = (IStateLink) connection.getModel();
		// Worked from a copy of the owner's absolute bounds; e.g. x=100, y=200, width=80 gives
		// (100 + 80/4, 200 - 10) = (120, 190), with integer division dropping any remainder of the
		// width.
		return new Point(r.x + r.width / 4, r.y - 10);
	}
}
