/*
 * Eclipse Equinox entry point: on Windows it creates a named kernel32 mutex through JNA, then
 * removes the launcher flags -d32 and -nosplash from the application arguments and passes the rest
 * to a Console.
 */
package com.miterel.gui.console;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.lyubin.commons.security.system.Kernel32;
import com.sun.jna.Native;
import com.sun.jna.Platform;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * This class controls all aspects of the application's execution
 */
public class Application implements IApplication {

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#start(org.eclipse.equinox.app.IApplicationContext)
     */
    public Object start(IApplicationContext context) throws Exception {
        if (Platform.isWindows()) {
            try {
                Kernel32 kernel32 = (Kernel32) Native.loadLibrary("kernel32", Kernel32.class);
                // The mutex name is the edition string plus "_console"; the returned handle is not
                // kept.
                kernel32.CreateMutexA(null, false, MiscUtils.getMiteRelEdition() + "_console");
            } catch (Throwable ignore) {
                // Any failure to load or call kernel32 is only printed, so startup continues.
                ignore.printStackTrace();
            }
        }

        Console console = new Console();

        Collection args = Collections2.filter(Arrays.asList(org.eclipse.core.runtime.Platform.getApplicationArgs()),
                new Predicate<String>() {
                    @Override
                    public boolean apply(String arg) {
                        // Matching ignores case, so "-NoSplash" is dropped too.
                        return !StringUtils.equalsIgnoreCase(arg, "-d32") && !StringUtils.equalsIgnoreCase(arg, "-nosplash");
                    }
                });
        try {
            // For example, {"-nosplash", "run"} reaches the console as {"run"}.
            console.start(ArrayHelper.toArray(args, String.class));
        } catch (TerminateException e) {
            // A TerminateException still ends with EXIT_OK.
            System.out.println("Console terminated: " + e.getMessage());
        }
        return EXIT_OK;
    }

    /* (non-Javadoc)
     * @see org.eclipse.equinox.app.IApplication#stop()
     */
    public void stop() {
    }
}
