package com.miterel.gui.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.TestSite;
import com.miterel.gui.server.core.ifaces.*;

/**
 * Tasks that the server runs through its client program, as the scheduler starts them.
 */
public class ClientRunIT {

	@Test
	public void aStartedTaskRunsItsAgentInAClientProcess() throws Exception {
		TestSite site = new TestSite();
		File dir = Files.createTempDirectory("ws4run").toFile();
		Project project = new ProjectSerializer().load(site.saveProject(dir).getPath());
		Agent agent = project.getAgent("products");
		ServerProcess process = new ServerProcess(new File(dir, "workspace"));
		try {
			IMiteRelServer server = process.startAndConnect();
			ServerIT.Callback callback = new ServerIT.Callback();
			server.handShake((IHandshakeCallback) UnicastRemoteObject.exportObject(callback, 0));
			IObjectFactory factory = server.getFactory();
			IAgentTask task = factory.createAgentTask();
			task.setProjectFileName(new File(dir, "shop.zws").getPath());
			task.setProjectId(project.getId());
			task.setAgentId(agent.getId());
			task.setAgentName(agent.getName());
			task.setName("Products");
			ISDOneTime once = factory.createOneTimeOnly();
			once.setStartDate(factory.createDate(0, 0, 0, 1, 0, 2100));
			once.setEndDate(factory.createDate(0, 0, 0));
			once.setFireAt(factory.createDate(0, 0, 0));
			server.getTaskManager().scheduleNewTask(server.getConfiguration().getSchedulerGroup(), task, once);

			server.getTaskManager().startTask(task);
			long end = System.currentTimeMillis() + 90000;
			while (!callback.log.toString().contains("'products' completed") && System.currentTimeMillis() < end) {
				Thread.sleep(500);
			}
			String log = callback.log.toString();
			assertTrue(log.contains("Task 'Products' started, agent - 'products'"), log);
			assertTrue(log.contains("Task 'Products' stopped, agent - 'products'"), log);
			assertTrue(log.contains("'products' completed"), log);
			assertEquals(0, server.getRunningAgents());
		} finally {
			process.kill();
			site.stop();
		}
	}
}
