package com.miterel.gui.components;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text field in a composite, so that subclasses can put other controls beside it.
 */
public class TextComposite extends Composite {

	private final Text text;

	public TextComposite(Composite parent) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		text = new Text(this, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public String getText() {
		return text.getText();
	}

	/**
	 * @param value
	 *            the text; null clears it
	 */
	public void setText(String value) {
		text.setText(StringUtils.defaultString(value));
	}

	public void addModifyListener(ModifyListener listener) {
		text.addModifyListener(listener);
	}
}
