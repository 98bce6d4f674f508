package com.miterel.gui.components;

import org.eclipse.swt.widgets.Display;

/**
 * SWT helpers.
 */
public class SWTUtil {

	/**
	 * @return the display of the calling thread, else the default one
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}
}
