package com.miterel.gui.gef.part;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statemachine.IBendPoint;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.gui.gef.command.BendpointCommand;
import com.miterel.gui.gef.editor.StateLinkRouter;
import com.miterel.gui.gef.editor.WireBendpoint;
import com.miterel.gui.gef.figures.MyPolylineConnection;
import com.miterel.gui.gef.policy.WireBendpointEditPolicy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ManhattanConnectionRouter;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.RelativeBendpoint;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * EditPart for connections between nodes.
 */
public class MyConnectionEditPart extends AbstractConnectionEditPart{
	
	/**
	 * Property fired when the connection's bendpoints change.
	 */
	protected static final String P_BENDPOINTS = "bendpoints";

	/**
	 * Listens to the link while this part is active.
	 */
	private IObjectChangeListener listener;

	/**
	 * Installs the connection endpoint edit policy and the bendpoint edit policy.
	 */
	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE,
				new ConnectionEndpointEditPolicy());
		// This reads the router that createFigure set, so the figure must already exist when this
		// runs.
		refreshBendpointEditPolicy();
	}

	/**
	 * Registers itself as a listener to specific aspects of the model that are
	 * of interest.
	 */
	@Override
	public void activate() {
		super.activate();
		// Only the bendpoints property is handled; the figure's colour and other properties stay
		// as createFigure set them.
		getWire().addObjectChangeListener(listener = new IObjectChangeListener() {
			public void propertyChanged(Object source, String propertyName, Object oldValue, Object newValue) {
				if (propertyName.equals(P_BENDPOINTS)) {
					refreshBendpoints();
				}
			}
			
		});
	}

	@Override
	public void deactivate() {
		getWire().removeObjectChangeListener(listener);
		super.deactivate();
	}

	/**
	 * Defines the color, router and target decoration of the connection.
	 * 
	 * @return the figure representing the connection
	 */
	@Override
	protected IFigure createFigure() {
		MyPolylineConnection connection = new MyPolylineConnection();
		connection.setLink(getWire());
		// link type 1 is drawn in red
		connection.setForegroundColor(getWire().getType()==1?ColorConstants.red:ColorConstants.black);
		connection.setConnectionRouter(new StateLinkRouter());
		connection.setTargetDecoration(new PolygonDecoration());
		return connection;
	}

	/**
	 * Returns the wire instance that this EditPart wraps as a model object.
	 * 
	 * @return a Wire
	 */
	private IStateLink getWire() {
		return (IStateLink) getModel();
	}

	/**
	 * Updates the <code>CONNECTION_BENDPOINTS_ROLE</code> EditPolicy to remove
	 * the <code>BendpointEditPolicy</code> if there is a Manhattan Router applied on the 
	 * ConnectionFigure. If the Router is any other implementation of 
	 * <code>ConnectionRouter</code>, a <code>WireBendpointEditPolicy</code> is installed.
	 */
	private void refreshBendpointEditPolicy() {
		// Manhattan routing places its own corners, so the bendpoint role gets no policy.
		if (getConnectionFigure().getConnectionRouter() instanceof ManhattanConnectionRouter){
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, null);
		}else{
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new WireBendpointEditPolicy());
		}
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#activateFigure()
	 */
	@Override
	protected void activateFigure() {
		super.activateFigure();
		// The routing constraint is set once the figure is active, so bendpoints stored in the
		// model show up when the connection first appears.
		refreshBendpoints();
	}
	
	/**
	 * Refreshes the bendpoint constraint of the <code>ConnectionFigure</code>, by
	 * creating a list of RelativeBendpoint and setting it as the figure's constraint. 
	 * If there is a Manhattan Router applied on the <code>ConnectionFigure</code>,
	 * no need to refresh the bendpoints.
	 */
	protected void refreshBendpoints() {
		// A Manhattan router ignores bendpoint constraints, so none are built.
		if (getConnectionFigure().getConnectionRouter() 
				instanceof ManhattanConnectionRouter){
			return;
		}
		
		// Each model bendpoint becomes a RelativeBendpoint; their order in the list is the order
		// along the connection.
		IBendPoint[] points = getWire().getBendpoints();
		List constraint = new ArrayList();
		for (int i = 0; i < points.length; i++) {
			WireBendpoint wb = BendpointCommand.toGEF(points[i]);
			RelativeBendpoint rBendPos = new RelativeBendpoint(getConnectionFigure());
			rBendPos.setRelativeDimensions(wb.getFirstRelativeDimension(), wb.getSecondRelativeDimension());
			// Weights spread the points evenly between source and target. With two bendpoints the
			// weights are 1/3 and 2/3.
			rBendPos.setWeight((i+1)/(float)(points.length+1));
			constraint.add(rBendPos);
		}
		// Replacing the whole constraint lets bendpoints removed from the model also disappear
		// from the figure.
		getConnectionFigure().setRoutingConstraint(constraint);
	}
	protected Object getCastedModel() {
		return null;
	}
}
