/*
 * Turns drops onto the script view into commands. getCreateCommand expects the request's new
 * object to be an array holding the dropped item and a FeedbackPosition. It asks
 * DragAndDropManager for the best target part under the drop point and builds a DropPatternCommand
 * or DropEmbeddedCrawler for that target's figure. Moving existing children is always refused, and
 * no child policies or dependant deletes are provided.
 */
package com.miterel.gui.gef.policy;

import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.EmbeddedCrawler;
import com.miterel.core.engine.patterns.IPattern;
import com.miterel.gui.gef.command.DropEmbeddedCrawler;
import com.miterel.gui.gef.command.DropPatternCommand;
import com.miterel.gui.gef.editor.DragAndDropManager;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.LayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Policy for adding components to script
 */
public class MyLayoutEditPolicy extends LayoutEditPolicy {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#createChildEditPolicy(org.eclipse.gef.EditPart)
	 */
	@Override
	protected EditPolicy createChildEditPolicy(EditPart child) {
		// Children get no extra edit policy from this layout policy.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getCreateCommand( org.eclipse.gef.requests.CreateRequest)
	 */
	@Override
	protected Command getCreateCommand(CreateRequest request) {
		// Element 0 of the array is the dropped object; element 1, read below, is the feedback
		// position used to place the drop relative to the target.
		Object newObject = ((Object[]) request.getNewObject())[0];
		EditPart target = DragAndDropManager.instance().getBestSuitedTarget(newObject, getHost().getViewer().findObjectAt(request.getLocation()));
		// Targets that are not MyAbstractGraphicalEditPart instances, including a null target, end
		// with no command.
		if (target instanceof MyAbstractGraphicalEditPart) {
			Object targetObject = target.getModel();
			IFigure targetFigure = ((MyAbstractGraphicalEditPart) target).getFigure();
			MyAbstractStatementEditPart.FeedbackPosition feedbackPosition = (MyAbstractStatementEditPart.FeedbackPosition) ((Object[]) request.getNewObject())[1];
			if (!validateDrop(targetObject, newObject, feedbackPosition)) {
				return null;
			}
			if (newObject instanceof IPattern) {
				// The target figure is cast to IMyFigure, so any target chosen for a pattern drop
				// must use such a figure.
				return new DropPatternCommand((IMyFigure) targetFigure, (IPattern) newObject, feedbackPosition);
			} else if (newObject instanceof EmbeddedCrawler) {
				return new DropEmbeddedCrawler((IMyFigure) targetFigure, (EmbeddedCrawler) newObject, feedbackPosition);
			}
		}
		// Null means GEF has no command to run, so the drop is not performed. An IDatasource
		// passes validateDrop but matches neither branch above, so it also ends here.
		return null;
	}

	/**
	 * Helper method to determine whether the drop is good
	 * 
	 * @param targetObject
	 *            Target
	 * @param newObject
	 *            New object
	 * @param feedbackPosition
	 *            Feedback position
	 * @return true if the dropped object can be accepted
	 */
	private boolean validateDrop(Object targetObject, Object newObject, MyAbstractStatementEditPart.FeedbackPosition feedbackPosition) {
		// Patterns, datasources and embedded crawlers are accepted; any other dropped object makes
		// getCreateCommand return null.
		if (newObject instanceof IPattern || newObject instanceof IDatasource || newObject instanceof EmbeddedCrawler) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getDeleteDependantCommand(org.eclipse.gef.Request)
	 */
	@Override
	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.gef.editpolicies.LayoutEditPolicy#getMoveChildrenCommand (org.eclipse.gef.Request)
	 */
	@Override
	protected Command getMoveChildrenCommand(Request request) {
		// Unlike null, this answers a move request with a command that can never run, so dragging
		// existing children is blocked.
		return UnexecutableCommand.INSTANCE;
	}

}
