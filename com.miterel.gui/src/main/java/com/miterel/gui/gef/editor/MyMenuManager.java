/*
 * Rebuilds a graphical viewer's context menu from its selection each time the menu is about to
 * open. A listener reads the selection, and only when exactly one edit part is selected does it
 * pass that part, or the parent of a title label, to fillMenu. fillMenu lets the part add its own
 * items. addDelete turns a delete command into a menu action.
 */
package com.miterel.gui.gef.editor;

import com.miterel.gui.commands.diagram.AbstractDeleteCommand;
import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;
import com.miterel.gui.gef.part.MyStateEditPart;
import com.miterel.gui.gef.part.TitleLabelEditPart;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.PlatformUI;

public class MyMenuManager extends MenuManager {
	/**
	 * Menu action that shows the workbench's shared delete icon and the command's name, and calls
	 * execute on the command directly when chosen.
	 */
	class DeleteAction extends Action {
		private AbstractDeleteCommand deleteCommand;

		public DeleteAction(final AbstractDeleteCommand deleteCommand) {
			this.deleteCommand = deleteCommand;
			setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_ETOOL_DELETE"));
			setText(deleteCommand.getName());
		}

		@Override
		public void run() {
			deleteCommand.execute();
		}
	}

	public MyMenuManager(final GraphicalViewer viewer) {
		addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				List selectedEditParts = viewer.getSelectedEditParts();
				// Items appear only for a single selection; with none or several selected, the
				// menu opens empty because it is cleared before each showing.
				if (!selectedEditParts.isEmpty() && selectedEditParts.size() == 1) {
					EditPart part = (EditPart) selectedEditParts.get(0);
					// A selected title label stands for the element that owns it, so the menu is
					// built for its parent part.
					if (part instanceof TitleLabelEditPart) {
						part = part.getParent();
					}
					fillMenu(part);
				}
			}
		});
		// Clears all items before each showing, so menuAboutToShow rebuilds the menu instead of
		// appending to the previous items.
		setRemoveAllWhenShown(true);
	}

	protected void fillMenu(final EditPart part) {
		// Parts of any other type add no items.
		if (part instanceof MyAbstractGraphicalEditPart) {
			((MyAbstractGraphicalEditPart) part).fillContextMenu(this, part);
		} else if (part instanceof MyStateEditPart) {
			((MyStateEditPart) part).fillContextMenu(this, part);
		}
	}

	public void addDelete(MyAbstractGraphicalEditPart part, AbstractDeleteCommand command) {
		add(new DeleteAction(command));
	}

}
