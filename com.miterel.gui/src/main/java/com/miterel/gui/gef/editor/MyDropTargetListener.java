/*
 * Handles drops of objects carried by MyTransfer onto the viewer by turning them into GEF create
 * requests. The inner factory hands out a two-element array, the dropped object and fpTop, which
 * target parts read from the CreateRequest. isEnabled refreshes the request and target on each
 * check and enables the drop only when the target's command can execute. Feedback uses the
 * manager's best-target and position logic, and handleDrop refreshes the array from the event data
 * before the base class performs the drop.
 */
package com.miterel.gui.gef.editor;

import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.dnd.AbstractTransferDropTargetListener;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.swt.dnd.DropTargetEvent;

public class MyDropTargetListener extends AbstractTransferDropTargetListener {

	/**
	 * Its data array is shared state: createTargetRequest allocates it, handleDrop overwrites its
	 * entries, and showTargetFeedback reads the first entry, so a request must have been created
	 * first.
	 */
	private final class MyCreationFactory implements CreationFactory {
		private Object[] data;

		@Override
		public Object getObjectType() {
			return "com.miterel.gui.gef.editor.transfer";
		}

		@Override
		public Object getNewObject() {
			return data;
		}
	}

	MyCreationFactory factory = new MyCreationFactory();
	private MyAbstractGraphicalEditPart lastEditPart;

	public MyDropTargetListener(EditPartViewer aViewer) {
		super(aViewer, MyTransfer.getInstance());
	}

	@Override
	protected void updateTargetRequest() {
		// The cast holds because createTargetRequest only builds CreateRequest objects.
		CreateRequest request = (CreateRequest) getTargetRequest();
		request.setLocation(getDropLocation());
	}

	@Override
	protected void updateTargetEditPart() {
		// Uses the raw part under the pointer; the best-suited mapping is applied only for
		// feedback.
		EditPart newTargetGraphicalEditPart = getViewer().findObjectAt(getDropLocation());
		setTargetEditPart(newTargetGraphicalEditPart);
	}

	@Override
	protected Request createTargetRequest() {
		CreateRequest request = new CreateRequest();
		request.setFactory(factory);
		// The object is taken from the transfer when the request is created, and handleDrop later
		// replaces it with the event data.
		Object object = ((MyTransfer) getTransfer()).getObject();
		factory.data = new Object[2];
		factory.data[0] = object;
		factory.data[1] = MyAbstractStatementEditPart.FeedbackPosition.fpTop;
		return request;
	}

	@Override
	public boolean isEnabled(DropTargetEvent event) {
		boolean result = super.isEnabled(event);
		if (result) {
			updateTargetRequest();
			updateTargetEditPart();
			Command command = getCommand();
			result = command != null && command.canExecute();
		}
		return result;
	}

	@Override
	protected void showTargetFeedback() {
		DragAndDropManager dropManager = DragAndDropManager.instance();

		EditPart partAtPointer = getViewer().findObjectAt(getDropLocation());
		EditPart target = dropManager.getBestSuitedTarget(factory.data[0], partAtPointer);

		// Feedback is redrawn only when the target part changes, so moving within the same part
		// keeps its first top or bottom mark.
		if (target != null && lastEditPart != target) {
			if (target instanceof MyAbstractGraphicalEditPart) {
				lastEditPart = (MyAbstractGraphicalEditPart) target;
				MyAbstractStatementEditPart.FeedbackPosition calcBestPositionPostion = dropManager.calcBestPositionPostion(
						(MyAbstractGraphicalEditPart) target, getDropLocation());
				((MyAbstractGraphicalEditPart) target).drawFeedback(calcBestPositionPostion,
						(MyAbstractGraphicalEditPart) target);
			}
		}
	}

	@Override
	protected void eraseTargetFeedback() {
		if (lastEditPart != null) {
			lastEditPart.hideFeedback();
			lastEditPart = null;
		}
	}

	@Override
	protected void handleDrop() {
		Object object = getCurrentEvent().data;
		factory.data[0] = object;
		factory.data[1] = MyAbstractStatementEditPart.FeedbackPosition.fpTop;
		super.handleDrop();
	}


}
