package com.miterel.gui.dialogs.db;

import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree of database schemas and their tables; the input is an array of schemas or of tables.
 */
public class MyDBTreeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[])
			return (Object[]) inputElement;
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ISchema)
			return ((ISchema) parentElement).getTables();
		return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof ITable)
			return ((ITable) element).getSchema();
		return null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof ISchema;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
