package com.miterel.gui.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miterel.gui.server.core.ifaces.*;

/**
 * The server's jobs, through its RMI service as the scheduler uses it.
 */
public class ServerIT {

	private static File data;
	private static ServerProcess process;
	private static IMiteRelServer server;

	@BeforeAll
	public static void startServer() throws Exception {
		data = new File(Files.createTempDirectory("ws4server").toFile(), "workspace");
		process = new ServerProcess(data);
		server = process.startAndConnect();
	}

	@AfterAll
	public static void stopServer() {
		process.kill();
	}

	/** A GUI client as the scheduler makes it: its listeners and the keep-alive. */
	public static class Callback implements IHandshakeCallback, ILoggerListener, IConfigurationChangeListener,
			IServerStateChangeListener, ITaskActivityListener {

		final List<String> log = new CopyOnWriteArrayList<String>();
		final CountDownLatch hi = new CountDownLatch(1);
		volatile String serverClientId;
		volatile int configurationChanges;

		public void bye() {
		}

		public String getClientName() {
			return "test";
		}

		public String getClientAddress() {
			return "127.0.0.1";
		}

		public IConfigurationChangeListener getConfigurationListener() {
			return this;
		}

		public ILoggerListener getLoggerListener() {
			return this;
		}

		public IServerStateChangeListener getServerStateChangeListener() {
			return this;
		}

		public ITaskActivityListener getTaskActivityListener() {
			return this;
		}

		public void setServerClientId(String serverClientId) {
			this.serverClientId = serverClientId;
		}

		public void hi() {
			hi.countDown();
		}

		public void onLogChanged(IMiteRelServer server, String serverClientId) {
		}

		public void onAppendMessage(IMiteRelServer server, String serverClientId, ILoggerMessage message)
				throws RemoteException {
			log.add(message.getType() + ":" + message.getMessage());
		}

		public void onRemoveMessage(IMiteRelServer server, String serverClientId, ILoggerMessage message) {
		}

		public void configurationChanged(IConfiguration configuration) {
			configurationChanges++;
		}

		public void onServerStateChanged(IMiteRelServer server, String serverClientId) {
		}

		public void handleTaskEvent(ITaskActivityEvent event) {
		}
	}

	@Test
	public void serverAnswersAndASecondStartSeesTheFirst() throws Exception {
		assertEquals("4.0.0.400", server.getVersion());
		String id = server.getID();
		Process second = new ServerProcess(new File(data.getParentFile(), "second")).start();
		try {
			// the second start finds the bound server, says so and binds nothing
			Thread.sleep(8000);
			assertEquals(id, ServerProcess.lookup().getID());
		} finally {
			ServerProcess.kill(second);
		}
	}

	@Test
	public void handshakeKeepAliveLogAndBye() throws Exception {
		Callback callback = new Callback();
		IHandshakeCallback stub = (IHandshakeCallback) UnicastRemoteObject.exportObject(callback, 0);
		int before = server.getConnectedClients();
		server.handShake(stub);
		assertNotNull(callback.serverClientId);
		assertEquals(before + 1, server.getConnectedClients());
		assertTrue(callback.hi.await(10, TimeUnit.SECONDS));
		assertTrue(callback.log.contains("0:Client connected: test, from: 127.0.0.1"), callback.log.toString());
		server.bye(callback.serverClientId);
		assertEquals(before, server.getConnectedClients());
		UnicastRemoteObject.unexportObject(callback, true);
	}

	private IAgentTask newTask(String name) throws RemoteException {
		IAgentTask task = server.getFactory().createAgentTask();
		task.setProjectFileName("/tmp/project.zws");
		task.setProjectId("project");
		task.setAgentId("agent");
		task.setAgentName("Agent");
		task.setName(name);
		return task;
	}

	/** Dates as the scheduler's wizard sets them: a start next year (nothing fires during the test), no end. */
	private void setDates(IObjectFactory factory, ISchedulingData data) throws RemoteException {
		data.setStartDate(factory.createDate(0, 0, 0, 1, 0, Calendar.getInstance().get(Calendar.YEAR) + 1));
		data.setEndDate(factory.createDate(0, 0, 0));
	}

	@Test
	public void aScheduledTaskIsArmedAndPreviewed() throws Exception {
		IObjectFactory factory = server.getFactory();
		int scheduled = server.getScheduledAgents();
		ISDDaily daily = factory.createDailyData();
		daily.setRepeatDay(2);
		setDates(factory, daily);
		daily.setFireAt(factory.createDate(0, 30, 10));
		server.getTaskManager().scheduleNewTask(server.getConfiguration().getSchedulerGroup(), newTask("Daily"), daily);
		assertEquals(scheduled + 1, server.getScheduledAgents());
		assertEquals(3, daily.getFiringDates(3).length);
	}

	@Test
	public void foldersAndTasksSurviveARestart() throws Exception {
		IConfiguration configuration = server.getConfiguration();
		IObjectFactory factory = server.getFactory();
		IGroup root = configuration.getSchedulerGroup();
		IGroup folder = factory.createFolder("Reports");
		configuration.addFolder(root, folder);
		IGroup gone = factory.createFolder("Gone");
		configuration.addFolder(root, gone);
		configuration.removeFolder(gone);
		ISDDaily daily = factory.createDailyData();
		daily.setRepeatDay(1);
		setDates(factory, daily);
		daily.setFireAt(factory.createDate(0, 0, 6));
		IAgentTask task = newTask("Nightly");
		server.getTaskManager().scheduleNewTask(folder, task, daily);
		configuration.rename(task, "Morning");
		// its client cannot load the project and never registers: the shutdown still ends the server
		server.getTaskManager().startTask(task);
		Thread.sleep(1000);

		assertTrue(process.shutdown(server));
		server = process.startAndConnect();

		IGroup reloaded = null;
		for (IGroupItem item : server.getConfiguration().getSchedulerGroup().getItems()) {
			assertNotEquals("Gone", item.getName());
			if ("Reports".equals(item.getName())) {
				reloaded = (IGroup) item;
			}
		}
		assertNotNull(reloaded);
		IAgentTask[] tasks = reloaded.collectAllTasks();
		assertEquals(1, tasks.length);
		assertEquals("Morning", tasks[0].getName());
		assertTrue(server.getScheduledAgents() >= 1);
	}
}
