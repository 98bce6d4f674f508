package com.miterel.gui.components;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * A file path field whose "Browse..." button opens a file dialog.
 */
public class FilePathComposite extends DefaultPathComposite {

	private final String[] extensions;

	/**
	 * @param extensions
	 *            the file filters, as "*.zws" or as a bare extension ("xml")
	 */
	public FilePathComposite(Composite parent, String[] extensions) {
		super(parent);
		this.extensions = new String[extensions.length];
		for (int i = 0; i < extensions.length; i++) {
			String ext = extensions[i];
			this.extensions[i] = ext.indexOf('*') < 0 ? "*." + ext : ext;
		}
	}

	@Override
	protected String browse(String start) {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setFilterExtensions(extensions);
		File file = new File(start);
		if (file.isDirectory()) {
			dialog.setFilterPath(start);
		} else if (start.length() > 0) {
			dialog.setFilterPath(file.getParent());
			dialog.setFileName(file.getName());
		}
		return dialog.open();
	}
}
