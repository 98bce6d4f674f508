/*
 * Anchors the source end of a state-link connection on the right edge of the owner figure, at the
 * vertical middle of the figure that shows the link's source statement. getLocation reads the link
 * from the connection's model and finds that statement's figure by a depth-first search under the
 * owner. It then converts both rectangles to absolute coordinates before combining them.
 */
package com.miterel.gui.gef.part.connector;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.gui.gef.figures.IStatementFigure;

import java.util.List;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;

public class StateLinkStartAnchor extends AbstractConnectionAnchor {

	private ConnectionEditPart connection;

	public StateLinkStartAnchor(ConnectionEditPart conn, IFigure owner) {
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
		IStateLink link = (IStateLink) connection.getModel();
		// The search starts at the owner itself and descends through its children, so the source
		// statement's figure must be the owner or be nested inside it.
		IStatementFigure sectionSource = findStatementFigure(getOwner(), link.getSourceStatement());
		Rectangle sourceBounds = sectionSource.getBounds().getCopy();
		sectionSource.translateToAbsolute(sourceBounds);
		sectionSource.translateToAbsolute(r);

		// Example: owner absolute bounds x=50, width=200 and source figure absolute y=120,
		// height=30 give (250, 135).
		return new Point(r.x + r.width, sourceBounds.y + sourceBounds.height / 2);
	}

	/**
	 * Walks the tree depth-first, testing a figure before its children and matching by object
	 * identity with ==. The first hit wins, and null comes back when nothing in the subtree shows
	 * the statement.
	 */
	private IStatementFigure findStatementFigure(IFigure fig, final IStatement statement) {
		if (fig instanceof IStatementFigure) {
			IStatementFigure statmentFigure = (IStatementFigure) fig;
			if (statmentFigure.getStatement() == statement) {
				return statmentFigure;
			}
		}
		for (IFigure f : (List<IFigure>) fig.getChildren()) {
			IStatementFigure scannedFig = findStatementFigure(f, statement);
			if (scannedFig != null) {
				return scannedFig;
			}
		}
		return null;
	}

	public ConnectionEditPart getConnection() {
		return connection;
	}

}
