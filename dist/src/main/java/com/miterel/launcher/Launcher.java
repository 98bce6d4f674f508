package com.miterel.launcher;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Stand-in for the programs' native launchers (ws4server.exe, ws4client.exe, ...): runs the Equinox application of a
 * configuration, stops the framework when it returns and ends the JVM with its exit code, as those launchers do.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		System.setProperty("osgi.noShutdown", "false");
		Object result = EclipseStarter.run(args, null);
		System.exit(result instanceof Integer ? ((Integer) result).intValue() : 0);
	}
}
