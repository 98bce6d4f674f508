/*
 * Starts, stops and locates the RMI server bound under the name ws4_server in the local registry,
 * and maps ws4server.exe command-line options onto those actions. The static start prepares the
 * registry, security policy, codebase and security manager before binding a new server instance,
 * then loads its configuration and starts it. stop unbinds the name and stops that same instance.
 * The instance start(String[]) looks up the binding to decide what each option does, and reports
 * results in SWT dialogs rather than on the console.
 */
package com.miterel.gui.server.core;

import com.miterel.gui.server.core.ifaces.IFaceActivator;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.server.core.impl.MiteRelServerImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.WordUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Main class used to invoke ws4server.exe
 *
 */
public class WSServer {

	private static Log log = LogFactory.getLog(WSServer.class);
	/**
	 * Set only by the static start; stop relies on it holding the instance bound there.
	 */
	private static MiteRelServerImpl server;

	public static boolean start() throws WSServerException {
		try {
			try {
				// Uses the standard registry port, 1099; when a registry already exists there,
				// creation throws and the exception is only logged.
				LocateRegistry.createRegistry(getDefaultPort());
			} catch (Exception e) {
				log.debug("Registry already exists: " + e.getLocalizedMessage());
			}

			// Points the security policy at the bundled server.policy resource, converted to a
			// file URL.
			String path = FileLocator.toFileURL(WSServer.class.getClassLoader().getResource("server.policy")).toString();
			System.setProperty("java.security.policy", path);

			String codebase = FileLocator.getBundleFile(IFaceActivator.getDefault().getBundle()).toURI().toASCIIString();
			// A jarred bundle is its own codebase; an unpacked bundle directory gets bin/
			// appended, so other JVMs fetch classes from that folder.
			if (StringUtils.endsWithIgnoreCase(codebase, "jar")) {
				System.setProperty("java.rmi.server.codebase", codebase);
			} else {
				System.setProperty("java.rmi.server.codebase", codebase + "bin/");
			}

			// An existing security manager is kept; one is installed only when none is set.
			if (System.getSecurityManager() == null) {
				System.setSecurityManager(new RMISecurityManager());
			}

			// a stale binding is removed, a live one means another server is running
			String[] names = Naming.list("");
			// Registry entries come back in URL form such as //host:1099/ws4_server, which is why
			// a substring match is used.
			for (String boundName : names) {
				if (StringUtils.contains(boundName, "ws4_server")) {
					try {
						IMiteRelServer remote = (IMiteRelServer) Naming.lookup("ws4_server");
						showError("The server is already running!");
						return false;
					} catch (Throwable e) {
						Naming.unbind("ws4_server");
					}
				}
			}

			// The static init call runs before the instance is created and registered through
			// setInstance.
			MiteRelServerImpl.init();

			server = new MiteRelServerImpl();
			MiteRelServerImpl.setInstance(server);

			// The name is bound before the configuration is loaded, so it is already reachable
			// while loadConfiguration and start run.
			Naming.bind("ws4_server", server);

			server.loadConfiguration();
			server.start();
			return true;
		} catch (Exception e) {
			// Any setup failure is printed, shown in an error dialog and turned into a false
			// return.
			e.printStackTrace();
			showError(e.getLocalizedMessage());
		}

		return false;
	}

	private static int getDefaultPort() {
		return Registry.REGISTRY_PORT;
	}

	/**
	 * The server is stopped in the finally block even when unbinding fails; the unbind failure is
	 * then rethrown, wrapped.
	 */
	public static void stop() throws WSServerException {
		try {
			log.info("Unbind MiteRel server: ws4_server");
			Naming.unbind("ws4_server");
		} catch (Exception e) {
			throw new WSServerException(e);
		} finally {
			server.stop();
		}
	}

	/**
	 * Returns a registry stub for the bound name; a missing binding or a registry error surfaces
	 * as WSServerException.
	 */
	public static IMiteRelServer getServer() throws WSServerException {
		try {
			return (IMiteRelServer) Naming.lookup("ws4_server");
		} catch (Exception e) {
			throw new WSServerException(e);
		}
	}

	/**
	 * Only the first option present among start, stop, status and terminate, checked in that
	 * order, is acted on.
	 */
	public void start(String[] args) {
		CommandLineParser parser = new PosixParser();
		Options options = new Options();
		Option helpOption = new Option("h", "help", false, "print this message");
		Option startOption = new Option("start", false, "start server");
		Option stopOption = new Option("stop", false, "stop server");
		Option statusOption = new Option("s", "status", false, "server status");
		Option terminateOption = new Option("t", "terminate", false, "terminate server (bad way to stop it)");

		options.addOption(helpOption);
		options.addOption(startOption);
		options.addOption(stopOption);
		options.addOption(statusOption);
		options.addOption(terminateOption);

		try {

			CommandLine line = parser.parse(options, args);

			// With no arguments the help text is shown even though parsing succeeded; printHelp
			// wraps at 80 columns, with a left pad of 10 and a description pad of 5.
			if (args.length == 0 || line.hasOption("help")) {
				HelpFormatter formatter = new HelpFormatter();
				StringWriter stringWriter = new StringWriter();
				formatter.printHelp(new PrintWriter(stringWriter), 80, "ws4server.exe", null, options, 10, 5, null, true);
				showInfo(stringWriter.toString());
			}
			else {

				// A relative policy path, resolved against the working directory, unlike the
				// bundled resource that the static start uses.
				System.setProperty("java.security.policy", "server.policy");
				int ret = 0;

				IMiteRelServer remote = null;
				try {
					remote = (IMiteRelServer) Naming.lookup("rmi://localhost/ws4_server");
				} catch (Exception e) {
					// no server bound, treated as not running
				}

				boolean isRunning = (remote != null);

				if (line.hasOption("start")) {
					if (isRunning) {
						showInfo("Server already started");
					} else {
						try {
							// Calls the static start in this same process, which binds a new
							// server here; its failures mostly come back as a false return already
							// shown in a dialog.
							start();
						} catch (WSServerException e) {
							showError("Failed to start server: " + e.getLocalizedMessage());
						}
					}
				} else if (line.hasOption("stop")) {
					if (!isRunning) {
						showInfo("Server does not started");
					} else {
						try {
							// The running server is asked to shut down remotely; this process only
							// sends the request.
							remote.sendShutdownCommand();
						} catch (RemoteException e) {
							showInfo("Failed to stop server: " + e.getLocalizedMessage());
						}
					}
				} else if (line.hasOption("status")) {
					if (isRunning) {
						showInfo("Server is running ...");
					} else {
						showInfo("Server is not available");
					}
				} else if (line.hasOption("terminate")) {
					if (!isRunning) {
						showInfo("Server does not started");
					} else {
						try {
							remote.sendTerminateCommand();
						} catch (RemoteException e) {
							showInfo("Failed to terminate server: " + e.getLocalizedMessage());
						}
					}
				}
			}
		} catch (ParseException e) {
			showError("Invalid command line argument - " + e.getLocalizedMessage());
		}
	}

	public static void showError(String message) {
		// With a null parent shell, the dialog is not attached to any window.
		MessageDialog.openError(null, "Error", message);
	}

	private void showInfo(String message) {
		// A throwaway shell parents the modal box and is disposed once open returns after the user
		// closes it.
		Shell shell = new Shell(Display.getDefault());
		MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION);
		messageBox.setMessage(WordUtils.wrap(message, 80));
		messageBox.setText("Information");
		messageBox.open();
		shell.dispose();
	}

}
