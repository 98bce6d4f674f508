package com.miterel.gui.server.core.ifaces;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class IFaceActivator extends Plugin {

	// The shared instance
	private static IFaceActivator plugin;

	// The bundle context
	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/**
	 * The constructor.
	 */
	public IFaceActivator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bc) throws Exception {
		super.start(bc);
		context = bc;
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bc) throws Exception {
		super.stop(bc);
		context = null;
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static IFaceActivator getDefault() {
		return plugin;
	}
}
