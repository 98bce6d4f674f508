package com.miterel.gui.utils;

import org.apache.commons.lang.mutable.MutableObject;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Helpers around the running platform.
 */
public class PlatformUtils {

	private PlatformUtils() {
	}

	/**
	 * Returns the shell that has the focus, else the shell of the active (or first) workbench
	 * window, else the first open shell; null when there is none. May be called from any thread.
	 */
	public static Shell getActiveShell() {
		final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		if (display.getThread() != Thread.currentThread()) {
			final MutableObject result = new MutableObject();
			display.syncExec(new Runnable() {
				public void run() {
					result.setValue(getActiveShell());
				}
			});
			return (Shell) result.getValue();
		}
		Shell shell = display.getActiveShell();
		if (shell == null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
				window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
			}
			if (window != null) {
				shell = window.getShell();
			}
		}
		if (shell == null && display.getShells().length > 0) {
			shell = display.getShells()[0];
		}
		return shell;
	}
}
