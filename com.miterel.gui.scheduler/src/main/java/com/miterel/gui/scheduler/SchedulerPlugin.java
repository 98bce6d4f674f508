/*
 * Serves as the bundle activator. start records the shared instance and hands the plug-in
 * preference store to the directory and path composites, and stop clears the instance. Static
 * helpers load images from this plug-in, report exceptions and reach the active page.
 */
package com.miterel.gui.scheduler;

import com.miterel.gui.components.MyDirComposite;
import com.miterel.gui.components.MyPathComposite;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SchedulerPlugin extends AbstractUIPlugin
{
	// The plugin ID
	public static final String PLUGIN_ID = "com.miterel.gui.scheduler";

	// The shared instance
	private static SchedulerPlugin plugin;

	
	/**
	 * Create a new SchedulerPlugin, the instance of this
	 * class. 
	 */
	public SchedulerPlugin() {
		super();
	}
	
	// Start
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
		// Set after super.start, so getDefault returns null until the bundle has started and again
		// after stop.
		plugin = this;
		MyDirComposite.setPreferenceStore(getPreferenceStore());
		MyPathComposite.setPreferenceStore(getPreferenceStore());
	}
	
	// Stop 
	public void stop(BundleContext context) throws Exception 
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SchedulerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 *
	 * @param path the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) 
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static void showExceptionDialog(Throwable e)
	{
		// Only prints the stack trace; no dialog is shown.
		e.printStackTrace();
	}
	
	public static IWorkbenchPage getActivePage()
	{
		// Needs an active workbench window, which getActiveWorkbenchWindow reports only on the UI
		// thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
	
}
