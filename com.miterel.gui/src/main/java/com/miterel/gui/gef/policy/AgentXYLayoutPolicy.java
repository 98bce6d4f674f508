/*
 * Controls how state figures may be dragged on the agent diagram's XY layout. Only position
 * changes of state edit parts become commands. Resizes, adds, creates and dependant deletes all
 * return null, which GEF treats as no command, so those requests are refused. Moves are also
 * refused while the enclosing agent is reported as running by DragAndDropManager.
 */
package com.miterel.gui.gef.policy;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.gef.command.StateMoveCommand;
import com.miterel.gui.gef.editor.DragAndDropManager;
import com.miterel.gui.gef.layout.DelegatingLayoutManager;
import com.miterel.gui.gef.part.AgentEditPart;
import com.miterel.gui.gef.part.MyStateEditPart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Layout Policy for a Content Agent
 * 
 */
public class AgentXYLayoutPolicy extends XYLayoutEditPolicy {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#createAddCommand(org .eclipse.gef.EditPart, java.lang.Object)
     */
    protected Command createAddCommand(EditPart child, Object constraint) {
	return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#createChangeConstraintCommand (org.eclipse.gef.EditPart, java.lang.Object)
     */
    protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
	// Walks up from the child through its parents to the nearest AgentEditPart. If there is none,
	// container ends up null and the running check is skipped.
	EditPart container = child;
	while (container != null && (!(container instanceof AgentEditPart))) {
	    container = container.getParent();
	}
	if (container != null && DragAndDropManager.instance().isAgentRunning(((AgentEditPart) container).getAgent())) {
	    return null;
	}
	if (!(child instanceof MyStateEditPart)) {
	    return null;
	}
	if (!(constraint instanceof Rectangle)) {
	    return null;
	}
	// return a command that can move and/or resize a
	// MyStateEditPart
	MyStateEditPart statePart = (MyStateEditPart) child;
	IState state = statePart.getState();
	/*
	 * Returns the bounds of this Figure relative to its parent.
	 */

	Figure fig = (Figure) statePart.getFigure();
	Rectangle newSize = fig.getBounds();
	Rectangle newBounds = (Rectangle) constraint;

	// A width or height change is rejected unless the new value is -1, so a drag may move a state
	// but not resize it. E.g. bounds 100x50 with constraint (30, 40, 120, 50) returns null, while
	// (30, 40, 100, 50) yields a move.
	if ((newSize.width != newBounds.width) && newBounds.width != -1) {
	    return null;
	}
	if ((newSize.height != newBounds.height) && newBounds.height != -1) {
	    return null;
	}
	// Copies give the command its own old and new rectangles, apart from later changes to the
	// figure or to the request's constraint.
	return new StateMoveCommand(state, newSize.getCopy(), newBounds.getCopy());

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getCurrentConstraintFor (org.eclipse.gef.GraphicalEditPart)
     */
    public Rectangle getCurrentConstraintFor(GraphicalEditPart child) {
	IFigure figure = child.getFigure();
	IFigure parent = figure.getParent();
	LayoutManager layout = parent.getLayoutManager();
	// Prefers the constraint that the parent's layout manager holds for the figure and falls back
	// to the figure's bounds when there is none. The cast assumes any constraint stored there is a
	// Rectangle.
	Rectangle constraint = (Rectangle) layout.getConstraint(figure);
	if (null == constraint) {
	    constraint = figure.getBounds();
	}
	return constraint;
    }

    /**
     * The agent figure keeps its DelegatingLayoutManager; this policy is installed while its XY
     * layout is active.
     */
    protected XYLayout getXYLayout() {
	return (XYLayout) ((DelegatingLayoutManager) getLayoutContainer().getLayoutManager()).getActiveLayoutManager();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getCreateCommand(org .eclipse.gef.requests.CreateRequest)
     */
    protected Command getCreateCommand(CreateRequest request) {
	return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.gef.editpolicies.XYLayoutEditPolicy#getDeleteDependantCommand (org.eclipse.gef.Request)
     */
    protected Command getDeleteDependantCommand(Request request) {
	return null;
    }

}
