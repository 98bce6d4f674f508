/*
 * Drag tracker that moves statement edit parts within a viewer, leaving every decision to the
 * shared DragAndDropManager. While dragging, showSourceFeedback resolves the target under the
 * pointer, checks acceptDrop and acceptDropInPos, draws feedback and stores that part and the
 * computed position. getCommand repeats the checks and returns a command that calls doDrop with
 * the stored position and then reselects the moved model's part. Unacceptable targets give
 * UnexecutableCommand, which the tracker shows with the disabled cursor.
 */
package com.miterel.gui.gef.editor;

import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.SharedCursors;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.tools.SimpleDragTracker;

public class MyDragTracker extends SimpleDragTracker {

	private MyAbstractGraphicalEditPart source;
	private Request request;
	/**
	 * Part currently drawing feedback; cleared whenever feedback is hidden so it is hidden only
	 * once.
	 */
	private MyAbstractGraphicalEditPart lastEditPart;
	/**
	 * Written only in showSourceFeedback and read when the drop command runs, so the drop uses the
	 * last position computed during feedback.
	 */
	private MyAbstractStatementEditPart.FeedbackPosition position;

	public MyDragTracker(MyAbstractGraphicalEditPart source, Request request) {
		this.source = source;
		this.request = request;
		setDefaultCursor(SharedCursors.CURSOR_TREE_MOVE);
		setDisabledCursor(SharedCursors.NO);
	}

	@Override
	protected String getCommandName() {
		return "Drop Statement Request";
	}

	@Override
	protected void eraseSourceFeedback() {
		if (lastEditPart != null) {
			lastEditPart.hideFeedback();
			lastEditPart = null;
		}
	}

	@Override
	protected void showSourceFeedback() {
		DragAndDropManager dropManager = DragAndDropManager.instance();
		Point location = getLocation();
		EditPart partAtPointer = getCurrentViewer().findObjectAt(location);
		EditPart target = dropManager.getBestSuitedTarget(source.getModel(), partAtPointer);
		// When the pointer now resolves to another part, or to none, the old part's feedback is
		// hidden first.
		if (lastEditPart != null && lastEditPart != target) {
			lastEditPart.hideFeedback();
			lastEditPart = null;
		}
		if (target != null) {
			if (dropManager.acceptDrop(source.getModel(), target.getModel())) {
				if (target instanceof MyAbstractGraphicalEditPart) {
					MyAbstractGraphicalEditPart graphicalTarget = (MyAbstractGraphicalEditPart) target;
					// Stored before acceptDropInPos is checked, so the position is kept even when
					// no feedback is drawn.
					position = dropManager.calcBestPositionPostion(graphicalTarget, location);
					if (dropManager.acceptDropInPos(position, source.getModel(),
							target.getModel())) {
						graphicalTarget.drawFeedback(position, graphicalTarget);
						lastEditPart = graphicalTarget;
					}
				}
			}
		}
	}

	@Override
	protected Command getCommand() {
		final DragAndDropManager dragAndDropManager = DragAndDropManager.instance();
		Point location = getLocation();
		EditPart partAtPointer = getCurrentViewer().findObjectAt(location);
		final EditPart editPart = dragAndDropManager.getBestSuitedTarget(source.getModel(), partAtPointer);
		if (editPart != null) {
			if (dragAndDropManager.acceptDrop(source.getModel(), editPart.getModel())) {
				// Runs later when the tool executes it; feedback is cleared before the model
				// changes.
				Command command = new Command("drop") {
					@Override
					public void execute() {
						if (lastEditPart != null) {
							lastEditPart.hideFeedback();
							lastEditPart = null;
						}

						if (editPart instanceof MyAbstractGraphicalEditPart) {
							EditPartViewer viewer = getCurrentViewer();
							dragAndDropManager.doDrop(source.getModel(), editPart.getModel(),
									position);
							Object model = source.getModel();
							// The registry is looked up again by the moved model, so the selection
							// follows its current edit part if one is registered.
							EditPart ep = (EditPart) viewer.getEditPartRegistry().get(model);
							if (ep != null) {
								viewer.select(ep);
							}
						}
					}
				};
				// Targets that are not graphical parts get no position check.
				if (!(editPart instanceof MyAbstractGraphicalEditPart)) {
					return command;
				}

				MyAbstractGraphicalEditPart gpart = (MyAbstractGraphicalEditPart) editPart;
				location = getLocation();

				if (dragAndDropManager.acceptDropInPos(
						dragAndDropManager.calcBestPositionPostion(gpart, location), source.getModel(),
						editPart.getModel())) {
					return command;
				}

			}
		}
		return UnexecutableCommand.INSTANCE;
	}
	
	 @Override
	 protected boolean handleButtonDown(int button) {
		 // Selects the dragged part on button down, before the base class starts tracking the
		 // drag.
		 getCurrentViewer().select(source);
		 return super.handleButtonDown(button);
	 }

}
