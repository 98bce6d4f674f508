package com.miterel.gui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the MiteRel GUI bundle.
 */
public class MiteRelPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.miterel.gui";

	private static MiteRelPlugin plugin;

	public MiteRelPlugin() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static MiteRelPlugin getDefault() {
		return plugin;
	}

	/**
	 * The shell of the active workbench window; without a workbench (or a window) the active shell of the display.
	 */
	public static Shell getShell() {
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				return window.getShell();
			}
		}
		return Display.getDefault().getActiveShell();
	}
}
