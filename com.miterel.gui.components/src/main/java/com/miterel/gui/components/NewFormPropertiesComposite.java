package com.miterel.gui.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A {@link NewPropertiesComposite} inside a form: its widgets get the look of the form toolkit.
 */
public class NewFormPropertiesComposite extends NewPropertiesComposite {

	private final FormToolkit toolkit;

	public NewFormPropertiesComposite(Composite parent, FormToolkit toolkit) {
		super(parent);
		this.toolkit = toolkit;
		toolkit.adapt(this);
	}

	@Override
	protected void adapt(Control control) {
		// containers (composites with a layout) are adapted with their children; widgets that
		// only extend Composite (Combo, Spinner, DateTime, Table...) as plain controls
		if (control instanceof Composite && ((Composite) control).getLayout() != null) {
			Composite composite = (Composite) control;
			toolkit.adapt(composite);
			toolkit.paintBordersFor(composite);
			for (Control child : composite.getChildren()) {
				adapt(child);
			}
		} else {
			toolkit.adapt(control, true, false);
		}
	}
}
