/*
 * Plug-in activator that keeps the running instance and its bundle context in static fields from
 * start until stop, and lazily creates one preferences object per instance.
 */
package com.miterel.gui.server;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	// The shared instance
	private static Activator plugin;
	private static BundleContext context;

    private ServerPreferences serverPreferences = null;

	static BundleContext getContext() {
		return context;
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		Activator.context = context;
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// After stop, getContext and getDefault return null until the bundle starts again.
		Activator.context = null;
		plugin = null;
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

    /**
     * Synchronized so that concurrent first calls create only one ServerPreferences.
     */
    public synchronized ServerPreferences getServerPreferences() {
        if (serverPreferences == null) {
            serverPreferences = new ServerPreferences();
        }
        return serverPreferences;
    }
}
