/*
 * Routes a connection between two state figures as a polyline that ends on the top edge of the
 * target figure. End points are spread evenly across that edge among all of the agent's links that
 * share the same target. Stored bendpoints are used as they are when present. Otherwise a link
 * running downward gets either one corner or a three-segment detour, whose horizontal offset grows
 * with the rank of the link's source statement in the source state's script.
 */
package com.miterel.gui.gef.editor;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.gui.gef.figures.IMyConnectionFigure;
import com.miterel.gui.gef.figures.MyStateFigure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class StateLinkRouter extends AbstractRouter {
	private static final int MARGIN_X = 20;
	private static final int MARGIN_Y = 20;
	private Object constraint;

	/**
	 * The bendpoints (a list of {@link Bendpoint}) of the one connection this router serves.
	 */
	public Object getConstraint(Connection connection) {
		return constraint;
	}

	public void setConstraint(Connection connection, Object constraint) {
		this.constraint = constraint;
	}

	public void route(Connection conn) {
		IMyConnectionFigure fig = (IMyConnectionFigure) conn;
		IStateLink link = fig.getLink();
		IState target = link.getTarget();
		// Collects, in agent order, every link that ends at this target, so this link's index
		// decides its slot on the target's top edge.
		ArrayList<IStateLink> result = new ArrayList<IStateLink>(2);
		Iterator<IStateLink> it = target.getAgent().getLinks().iterator();
		while (it.hasNext()) {
			IStateLink item = it.next();
			if (item.getTarget() == target) result.add(item);
		}
		ConnectionAnchor sa = conn.getSourceAnchor();
		ConnectionAnchor ta = conn.getTargetAnchor();
		IFigure sf = sa.getOwner();
		IFigure tf = ta.getOwner();
		Rectangle sr = sf.getBounds().getCopy();
		Rectangle tr = tf.getBounds().getCopy();

		sf.translateToAbsolute(sr);
		tf.translateToAbsolute(tr);
		Point ts = getStartPoint(conn).getCopy();
		// Example: a target 120 wide with two incoming links gives dx 40, so the first link ends
		// at offset 40 and the second at 80.
		int dx = tr.width / (result.size() + 1);
		int x = (result.indexOf(link) + 1) * dx;
		Point te = new Point(tr.x + x, tr.y);

		PointList pl = new PointList();

		// Bounds and points were made absolute first, so that both figures share one space; they
		// are now converted into the connection's own coordinates.
		conn.translateToRelative(sr);
		conn.translateToRelative(tr);
		conn.translateToRelative(ts);
		conn.translateToRelative(te);

		pl.addPoint(ts);
		final ArrayList<IStateFollowerStatement> statements = new ArrayList<IStateFollowerStatement>();
		// Gathers the statements of the source state's script that can lead to another state, in
		// visiting order, so the link's source statement can be ranked.
		IStatementVisitor visitor = new IStatementVisitor() {
			public void visit(IStatement statement) {
				if (statement instanceof IStateFollowerStatement) {
					statements.add((IStateFollowerStatement) statement);
				}
			}
		};
		Script script = (Script) ((MyStateFigure) sf).getEditPart().getState().getScript();
		script.accept(visitor);
		List<?> bendpoints = (List<?>) constraint;
		if (bendpoints != null && !bendpoints.isEmpty()) {
			for (Object bendpoint : bendpoints) {
				pl.addPoint(((Bendpoint) bendpoint).getLocation());
			}
		} else if (sr.getBottom().y < tr.getBottom().y) {
			if (sr.getRight().x < tr.getLeft().x) {
				// The source lies wholly left of the target, so a single corner at the end's x and
				// the start's y gives an L that enters the target from above.
				pl.addPoint(te.x, ts.y);
			} else {
				int index = statements.indexOf(fig.getLink().getSourceStatement());
				// Source statements not found rank first. Example: index 2 goes 60 pixels right,
				// drops to 20 pixels above the target's top, then runs across to the end point.
				if (index == -1) index = 0;
				int positionX = (index + 1) * MARGIN_X;
				pl.addPoint(ts.x + positionX, ts.y);
				pl.addPoint(ts.x + positionX, te.y - MARGIN_Y);
				pl.addPoint(te.x, te.y - MARGIN_Y);
			}
		}
		pl.addPoint(te);
		conn.setPoints(pl);
	}
}
