package com.miterel.gui.dialogs.db;

import com.miterel.commons.utils.INamedItem;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of database schemas and tables: their names, with the workbench folder / file images when a workbench runs.
 */
public class MyDBSchemaTableLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof INamedItem)
			return ((INamedItem) element).getName();
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		if (element instanceof com.miterel.core.db.ISchema)
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FILE);
	}
}
