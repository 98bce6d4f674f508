package com.miterel.gui.gef.part;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.commands.diagram.AbstractDeleteCommand;
import com.miterel.gui.gef.editor.DragAndDropManager;
import com.miterel.gui.gef.editor.MyMenuManager;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.MyFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Base of the state and statement edit parts: their figures are {@link IMyFigure}s, they show
 * drop feedback and they fill the diagram's context menu.
 */
public abstract class MyAbstractGraphicalEditPart extends AbstractGraphicalEditPart {

	@Override
	protected abstract IMyFigure createFigure();

	/**
	 * Shows the insertion line for <code>part</code> at <code>position</code>. The line is drawn by
	 * the figure holding this part's figure, so it sits between the statements.
	 */
	public void drawFeedback(MyAbstractStatementEditPart.FeedbackPosition position, MyAbstractGraphicalEditPart part) {
		MyFigure feedbackFigure = getFeedbackFigure();
		if (feedbackFigure != null) {
			feedbackFigure.drawFeedback(position, part);
		}
	}

	public void hideFeedback() {
		MyFigure feedbackFigure = getFeedbackFigure();
		if (feedbackFigure != null) {
			feedbackFigure.drawFeedback(MyAbstractStatementEditPart.FeedbackPosition.fpNone, null);
		}
	}

	private MyFigure getFeedbackFigure() {
		IFigure parent = getFigure().getParent();
		if (parent instanceof MyFigure) {
			return (MyFigure) parent;
		}
		if (getFigure() instanceof MyFigure) {
			return (MyFigure) getFigure();
		}
		return null;
	}

	/**
	 * Adds this part's entries to the diagram's context menu; here only Delete, when the part
	 * offers a delete command and its agent is not running.
	 */
	public void fillContextMenu(MyMenuManager manager, EditPart activeEditPart) {
		if (!isReadOnly()) {
			AbstractDeleteCommand deleteCommand = getDeleteCommand();
			if (deleteCommand != null) {
				manager.addDelete(this, deleteCommand);
			}
		}
	}

	/**
	 * @return the command deleting this part's model, null when it cannot be deleted
	 */
	protected AbstractDeleteCommand getDeleteCommand() {
		return null;
	}

	/**
	 * The diagram of a running agent may not be changed.
	 */
	protected boolean isReadOnly() {
		Agent agent = null;
		if (getModel() instanceof IStatement) {
			agent = ((IStatement) getModel()).getOwnerAgent();
		} else if (getModel() instanceof IState) {
			agent = ((IState) getModel()).getAgent();
		}
		return agent != null && DragAndDropManager.instance().isAgentRunning(agent);
	}

	/**
	 * Parts whose figure says it is not selectable (scripts, loop bodies) pass clicks on to their
	 * parent.
	 */
	@Override
	public boolean isSelectable() {
		return super.isSelectable() && ((IMyFigure) getFigure()).isSelectable();
	}

	@Override
	public void setSelected(int value) {
		super.setSelected(value);
		((IMyFigure) getFigure()).setSelected(value != EditPart.SELECTED_NONE);
	}
}
