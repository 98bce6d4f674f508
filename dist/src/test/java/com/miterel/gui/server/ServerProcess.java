package com.miterel.gui.server;

import java.io.File;
import java.rmi.Naming;
import java.util.concurrent.TimeUnit;

import com.miterel.gui.server.core.ifaces.IMiteRelServer;

/**
 * The server program started with the README's start command, as its users run it.
 */
public class ServerProcess {

	private final File data;
	private Process process;

	public ServerProcess(File data) {
		this.data = data;
	}

	public Process start() throws Exception {
		ProcessBuilder builder = new ProcessBuilder("bash", new File("../run.sh").getAbsolutePath(), "server");
		builder.environment().put("MITEREL_DATA", data.getAbsolutePath());
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(data.getParentFile(), "server.log")));
		process = builder.start();
		return process;
	}

	public IMiteRelServer startAndConnect() throws Exception {
		start();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				return lookup();
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !process.isAlive()) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	public static IMiteRelServer lookup() throws Exception {
		IMiteRelServer server = (IMiteRelServer) Naming.lookup("rmi://localhost/ws4_server");
		// the server binds itself before it loads its configuration
		if (server.getConfiguration() == null) {
			throw new IllegalStateException("configuration not loaded yet");
		}
		return server;
	}

	/** Shuts the server down as the scheduler does; the call itself ends with the server's exit. */
	public boolean shutdown(IMiteRelServer server) throws Exception {
		try {
			server.sendShutdownCommand();
		} catch (Exception e) {
			// the server exits inside the call
		}
		return process.waitFor(30, TimeUnit.SECONDS);
	}

	public void kill() {
		if (process != null) {
			kill(process);
		}
	}

	/** Ends the start command and the program it runs. */
	public static void kill(Process process) {
		process.descendants().forEach(ProcessHandle::destroyForcibly);
		process.destroyForcibly();
	}
}
