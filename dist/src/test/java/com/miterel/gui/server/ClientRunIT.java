package com.miterel.gui.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miterel.core.datasource.DataSourceField;
import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.gui.server.core.ifaces.*;

/**
 * Tasks that the server runs through its client program, as the scheduler starts, pauses and stops them.
 */
public class ClientRunIT {

	private static TestSite site;
	private static File dir;
	private static ServerProcess process;
	private static IMiteRelServer server;
	private static ServerIT.Callback callback;

	@BeforeAll
	public static void startServer() throws Exception {
		site = new TestSite();
		dir = Files.createTempDirectory("ws4run").toFile();
		process = new ServerProcess(new File(dir, "workspace"));
		server = process.startAndConnect();
		callback = new ServerIT.Callback();
		server.handShake((IHandshakeCallback) UnicastRemoteObject.exportObject(callback, 0));
	}

	@AfterAll
	public static void stopServer() {
		process.kill();
		site.stop();
	}

	/** A task of the agent 'products' of the test site's project, as the schedule wizard creates one. */
	private IAgentTask task(String name, Project project) throws Exception {
		File file = new File(dir, name + ".zws");
		new ProjectSerializer().save(project, file.getPath());
		Agent agent = project.getAgent("products");
		IObjectFactory factory = server.getFactory();
		IAgentTask task = factory.createAgentTask();
		task.setProjectFileName(file.getPath());
		task.setProjectId(project.getId());
		task.setAgentId(agent.getId());
		task.setAgentName(agent.getName());
		task.setName(name);
		ISDOneTime once = factory.createOneTimeOnly();
		once.setStartDate(factory.createDate(0, 0, 0, 1, 0, 2100));
		once.setEndDate(factory.createDate(0, 0, 0));
		once.setFireAt(factory.createDate(0, 0, 0));
		server.getTaskManager().scheduleNewTask(server.getConfiguration().getSchedulerGroup(), task, once);
		return task;
	}

	private String waitFor(String line, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!callback.log.toString().contains(line) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		return callback.log.toString();
	}

	@Test
	public void aStartedTaskRunsItsAgentInAClientProcess() throws Exception {
		IAgentTask task = task("Products", site.project());
		server.getTaskManager().startTask(task);
		String log = waitFor("Task 'Products' stopped", 90000);
		assertTrue(log.contains("Task 'Products' started, agent - 'products'"), log);
		assertTrue(log.contains("Task 'Products' stopped, agent - 'products'"), log);
		// the execution stopped event comes last: then the server counts no running agent
		for (int i = 0; i < 50 && server.getRunningAgents() > 0; i++) {
			Thread.sleep(200);
		}
		assertEquals(0, server.getRunningAgents());
	}

	@Test
	public void aCronTaskRunsByItsSchedule() throws Exception {
		File file = new File(dir, "Cron.zws");
		Project project = site.project();
		new ProjectSerializer().save(project, file.getPath());
		IObjectFactory factory = server.getFactory();
		IAgentTask task = factory.createAgentTask();
		task.setProjectFileName(file.getPath());
		task.setProjectId(project.getId());
		task.setAgentId(project.getAgent("products").getId());
		task.setAgentName("products");
		task.setName("Cron");
		ISDCron cron = factory.createCronData();
		cron.setCronExpr("0/5 * * * * ?");
		cron.setStartDate(factory.createDate(0, 0, 0, 1, 0, 2000));
		cron.setEndDate(factory.createDate(0, 0, 0));
		server.getTaskManager().scheduleNewTask(server.getConfiguration().getSchedulerGroup(), task, cron);
		String log = waitFor("Task 'Cron' stopped", 60000);
		server.getTaskManager().removeTask(task);
		assertTrue(log.contains("Task 'Cron' started, agent - 'products'"), log);
		assertTrue(log.contains("Task 'Cron' stopped"), log);
	}

	@Test
	public void aRunningTaskIsPausedAndStopped() throws Exception {
		Project project = site.project();
		PauseStatement wait = new PauseStatement();
		wait.setDelay(60000);
		((Script) project.getAgent("products").getInitialState().getScriptOrCreate()).addStatement(wait, 0);
		IAgentTask task = task("Slow", project);
		server.getTaskManager().startTask(task);
		assertTrue(waitFor("Task 'Slow' started", 60000).contains("Task 'Slow' started"));
		server.getTaskManager().pauseTask(task);
		assertTrue(waitFor("paused", 20000).contains("'products' paused"));
		long stop = System.currentTimeMillis();
		server.getTaskManager().stopTask(task);
		String log = waitFor("Task 'Slow' stopped", 30000);
		assertTrue(log.contains("Task 'Slow' stopped"), log);
		assertTrue(System.currentTimeMillis() - stop < 30000);
	}

	@Test
	public void theFilesOfARunArePublishedToTheTasksFtpServer() throws Exception {
		// a real FTP server on localhost, on a port of its own that the publisher connects to
		File home = new File(dir, "ftp");
		new File(home, "reports").mkdirs();
		FtpServer ftp = TestFtpServer.start(home, 2121);
		try {
			Project project = site.project();
			Agent agent = project.getAgent("products");
			ICaptureItem name = null;
			for (ICaptureItem item : agent.getAllCaptures()) {
				if (item.getName().equals("name")) {
					name = item;
				}
			}
			CustomDataSource data = new CustomDataSource();
			data.setName("names");
			data.setAgent(agent);
			data.setFields(Arrays.asList(new DataSourceField("title", name)));
			data.setOutputFileName(new File(dir, "products.txt").getPath());
			data.setBodyTemplate("$data[\"title\"]\n");
			project.getDatasourceFolder().addItem(data);
			IAgentTask task = task("Published", project);
			IFTPPublisher publisher = server.getFactory().createFTPPublisher();
			publisher.setHost("localhost");
			publisher.setFTPPort(2121);
			publisher.setUserName("ws4");
			publisher.setPassword("secret");
			publisher.setDataPath("/reports");
			task.addPublisher(publisher);

			server.getTaskManager().startTask(task);
			File published = new File(home, "reports/products.txt");
			for (int i = 0; i < 300 && !published.exists(); i++) {
				Thread.sleep(200);
			}
			waitFor("Task 'Published' stopped", 30000);
			assertTrue(new String(Files.readAllBytes(published.toPath()), "UTF-8").startsWith("Java Basics\n"));
		} finally {
			ftp.stop();
		}
	}
}
