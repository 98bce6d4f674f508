package com.miterel.gui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * A path field with a "Browse..." button; by default the button picks a local folder.
 */
public class DefaultPathComposite extends TextComposite {

	private final Button btn;

	public DefaultPathComposite(Composite parent) {
		super(parent);
		((GridLayout) getLayout()).numColumns = 2;
		btn = new Button(this, SWT.PUSH);
		btn.setText("Browse...");
		btn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				browseClicked();
			}
		});
	}

	public Button getBtn() {
		return btn;
	}

	protected void browseClicked() {
		String path = browse(getText());
		if (path != null) {
			setText(path);
		}
	}

	/**
	 * Lets the user pick a path.
	 * 
	 * @param start
	 *            the current path, may be empty
	 * @return the chosen path or null when cancelled
	 */
	protected String browse(String start) {
		DirectoryDialog dialog = new DirectoryDialog(getShell());
		dialog.setFilterPath(start);
		return dialog.open();
	}
}
