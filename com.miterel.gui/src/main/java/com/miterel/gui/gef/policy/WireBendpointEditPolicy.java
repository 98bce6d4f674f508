/*
 * Builds the commands that add, move and remove bendpoints on a state-link connection. Create and
 * move convert the request point to the connection's coordinates and record its offsets from the
 * source and target anchor reference points. They also record the link model and the bendpoint's
 * index. Delete records only the untranslated location, the link and the index.
 */
package com.miterel.gui.gef.policy;

import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.gui.gef.command.BendpointCommand;
import com.miterel.gui.gef.command.CreateBendpointCommand;
import com.miterel.gui.gef.command.DeleteBendpointCommand;
import com.miterel.gui.gef.command.MoveBendpointCommand;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * Policy to edit support for bendpoints in command
 *
 */
public class WireBendpointEditPolicy extends BendpointEditPolicy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getCreateBendpointCommand (org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getCreateBendpointCommand(BendpointRequest request) {
		CreateBendpointCommand cmd = new CreateBendpointCommand();

		Point p = request.getLocation();

		Connection conn = getConnection();
		// Converts the location in place to the connection's relative coordinates, so the stored
		// location and the offsets below share one coordinate space.
		conn.translateToRelative(p);

		cmd.setLocation(p);

		// calculate the dimensions of the two segments
		// of the connection
		Point ref1 = getConnection().getSourceAnchor().getReferencePoint();
		Point ref2 = getConnection().getTargetAnchor().getReferencePoint();
		conn.translateToRelative(ref1);
		conn.translateToRelative(ref2);

		// Each dimension is the bendpoint minus an anchor reference point; e.g. p=(100,80), source
		// ref=(40,50) and target ref=(160,50) give d1=(60,30) and d2=(-60,30).
		Dimension d1 = p.getDifference(ref1);
		Dimension d2 = p.getDifference(ref2);

		cmd.setRelativeDimensions(d1, d2);

		// set the wire (connection model)

		cmd.setWire((IStateLink) request.getSource().getModel());
		// The index is the bendpoint's position along the connection, as given by the request.
		cmd.setIndex(request.getIndex());
		// return the command
		return cmd;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getMoveBendpointCommand (org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getMoveBendpointCommand(BendpointRequest request) {
		MoveBendpointCommand cmd = new MoveBendpointCommand();

		Point p = request.getLocation();

		Connection conn = getConnection();
		// Same conversion and offsets as for creation, applied to the bendpoint at the request's
		// index.
		conn.translateToRelative(p);

		cmd.setLocation(p);

		// calculate the dimensions of the two segments
		// of the connection
		Point ref1 = getConnection().getSourceAnchor().getReferencePoint();
		Point ref2 = getConnection().getTargetAnchor().getReferencePoint();
		conn.translateToRelative(ref1);
		conn.translateToRelative(ref2);

		Dimension d1 = p.getDifference(ref1);
		Dimension d2 = p.getDifference(ref2);

		cmd.setRelativeDimensions(d1, d2);

		// set the wire (connection model)

		cmd.setWire((IStateLink) request.getSource().getModel());
		cmd.setIndex(request.getIndex());
		// return the command
		return cmd;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.BendpointEditPolicy#getDeleteBendpointCommand (org.eclipse.gef.requests.BendpointRequest)
	 */
	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		BendpointCommand cmd = new DeleteBendpointCommand();

		// Unlike create and move, the location is passed on without translation and no anchor
		// offsets are computed.
		cmd.setLocation(request.getLocation());

		// set the wire (connection model)

		cmd.setWire((IStateLink) request.getSource().getModel());
		cmd.setIndex(request.getIndex());
		// return the command
		return cmd;
	}

}
