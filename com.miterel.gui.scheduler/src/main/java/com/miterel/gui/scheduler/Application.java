/*
 * Starts the scheduler workbench. It turns on the debug console when requested and, on Windows,
 * creates a named mutex through JNA. It then creates the display, runs init and selects
 * MyPresentationFactory through the workbench preference before running the workbench until it
 * closes. A restart request maps to EXIT_RESTART, and the display is disposed on every exit path.
 */
package com.miterel.gui.scheduler;

import com.lyubin.commons.security.system.Kernel32;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.gui.components.debug.DebugConsole;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication 
{
	/**
	 * Guarded by the class lock in init, so logging is set up at most once however often init is
	 * called.
	 */
	private static boolean initialized = false;
	
	public Object start(IApplicationContext context) 
	{
		if(DebugConsole.debug())
		{
			DebugConsole.startDebug(true, true);
		}
		// Create a named mutex for the running scheduler edition.
		if(Platform.isWindows())
		{
			try
			{
				Kernel32 kernel32 = (Kernel32)Native.loadLibrary("kernel32", Kernel32.class);
				// Any failure loading kernel32 or calling it is printed and startup continues.
				kernel32.CreateMutexA(null, false, MiscUtils.getMiteRelEdition() + "_scheduler");
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		
		Display display = PlatformUI.createDisplay();
		try
		{
			init();
			int returnCode = PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) 
			{
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		}finally{
			display.dispose();
		}
		
	}

	public void stop() 
	{
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
		{
			return;
		}
		final Display display = workbench.getDisplay();
		// syncExec runs the close on the UI thread and waits for it; the disposed check skips the
		// close once the display is gone.
		display.syncExec(new Runnable() 
		{
			public void run() 
			{
				if (!display.isDisposed())
				{
					workbench.close();
				}
			}
		});
	}
	
	public static synchronized void init()
	{
		if(initialized)
		{
			return;
		}
		MiscUtils.initLog4J(Application.class, "scheduler.logging.txt");
		initialized = true;
	}
	
}
