package com.miterel.gui.tabprops;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Property section showing one selected object of type T: the subclass builds its controls in createContent and
 * fills them from getInput() in populateData, which runs on every refresh.
 */
public abstract class MyAbstractPropertySection<T> extends AbstractPropertySection {

	private String sectionId;
	private T input;

	public MyAbstractPropertySection() {
	}

	public MyAbstractPropertySection(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionId() {
		return sectionId;
	}

	@Override
	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite container = getWidgetFactory().createComposite(parent, SWT.NONE);
		container.setLayout(new FillLayout());
		createContent(container, getWidgetFactory());
	}

	protected abstract void createContent(Composite parent, TabbedPropertySheetWidgetFactory factory);

	public abstract void populateData();

	/**
	 * The selected object; a selected edit part or other adaptable gives the object it adapts to.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setInput(IWorkbenchPart part, ISelection selection) {
		super.setInput(part, selection);
		Object element = ((IStructuredSelection) selection).getFirstElement();
		if (element instanceof org.eclipse.gef.EditPart)
			element = ((org.eclipse.gef.EditPart) element).getModel();
		else if (element instanceof IAdaptable && ((IAdaptable) element).getAdapter(Object.class) != null)
			element = ((IAdaptable) element).getAdapter(Object.class);
		input = (T) element;
	}

	public T getInput() {
		return input;
	}

	@Override
	public void refresh() {
		if (input != null)
			populateData();
	}
}
