package com.miterel.gui.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.jupiter.api.Test;

import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.statements.PauseStatement;

/**
 * The enterprise server's XML-RPC methods (handler WSRPC on port 6767), as an outside program calls them.
 */
public class RpcIT {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(XmlRpcClient rpc, String method, Object... args) throws Exception {
		return (Map<String, Object>) rpc.execute("WSRPC." + method, args);
	}

	@SuppressWarnings("unchecked")
	private static String products(Map<String, Object> loaded) {
		for (Object agent : (Object[]) loaded.get("project_agents")) {
			if ("products".equals(((Map<String, Object>) agent).get("agent_name"))) {
				return (String) ((Map<String, Object>) agent).get("agent_id");
			}
		}
		throw new AssertionError("no agent products");
	}

	/** The messages pulled until one of the given type has come (at most half a minute), as their types and data. */
	@SuppressWarnings("unchecked")
	private static String pull(XmlRpcClient rpc, String id, String type) throws Exception {
		StringBuilder messages = new StringBuilder();
		for (int i = 0; i < 60 && messages.indexOf(type) < 0; i++) {
			for (Object message : (Object[]) call(rpc, "pull_messages", id).get("messages")) {
				Map<String, Object> map = (Map<String, Object>) message;
				messages.append(map.get("message_type")).append(' ');
				if (map.containsKey("data")) {
					messages.append(Arrays.toString((Object[]) map.get("data"))).append(' ');
				}
			}
			Thread.sleep(500);
		}
		return messages.toString();
	}

	@Test
	public void loadStartWatchPullAndStop() throws Exception {
		TestSite site = new TestSite();
		File dir = Files.createTempDirectory("ws4rpc").toFile();
		byte[] project = Files.readAllBytes(site.saveProject(dir).toPath());
		ServerProcess process = new ServerProcess(new File(dir, "workspace"));
		try {
			process.startAndConnect();
			XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
			config.setServerURL(new URL("http://localhost:6767/"));
			config.setEnabledForExtensions(true);
			config.setReplyTimeout(120000);
			XmlRpcClient rpc = new XmlRpcClient();
			rpc.setConfig(config);

			String id = (String) rpc.execute("WSRPC.handshake", new Object[] { "tester", "it" });
			Map<String, Object> loaded = call(rpc, "project_load", id, project);
			assertEquals("shop", loaded.get("project_name"));
			String projectId = (String) loaded.get("project_id");
			String agentId = products(loaded);

			assertNull(call(rpc, "add_capture_listener", id, projectId, agentId, new Object[] { "name", "price" })
					.get("error"));
			// a Java object (the serializable extension type) is not read from the network: the call is refused
			final Object[] objects = { id, projectId, agentId, new Object[] { new StringBuilder("name") } };
			assertThrows(XmlRpcException.class, () -> call(rpc, "add_capture_listener", objects));
			assertNull(call(rpc, "set_input_param_string", id, projectId, agentId, " Category ", "music").get("error"));
			assertEquals("Parameter 'nope' is not found",
					call(rpc, "set_input_param_string", id, projectId, agentId, "nope", "x").get("error"));
			assertNull(call(rpc, "agent_start", id, projectId, agentId).get("error"));

			String text = pull(rpc, id, "mt_agent_stopped");
			assertTrue(text.contains("mt_agent_started"), text);
			assertTrue(text.contains("mt_data_captured"), text);
			assertTrue(text.contains("Blue Train"), text);
			assertFalse(text.contains("Java Basics"), text);
			assertTrue(text.contains("mt_agent_stopped"), text);

			// a copy of the agent that waits a minute first is stopped while it runs: it ends with no rows
			Project slow = site.project();
			PauseStatement wait = new PauseStatement();
			wait.setDelay(60000);
			((Script) slow.getAgent("products").getInitialState().getScriptOrCreate()).addStatement(wait, 0);
			File file = new File(dir, "slow.zws");
			new ProjectSerializer().save(slow, file.getPath());
			loaded = call(rpc, "project_load", id, Files.readAllBytes(file.toPath()));
			projectId = (String) loaded.get("project_id");
			agentId = products(loaded);
			// agent_start answers when the run has ended: it runs on a second connection, agent_stop on this one
			final Object[] start = { id, projectId, agentId };
			FutureTask<Map<String, Object>> run = new FutureTask<Map<String, Object>>(() -> call(rpc, "agent_start", start));
			new Thread(run).start();
			assertTrue(pull(rpc, id, "mt_agent_started").contains("mt_agent_started"));
			assertNull(call(rpc, "agent_stop", id, projectId, agentId).get("error"));
			assertNull(run.get(30, TimeUnit.SECONDS).get("error"));
			text = pull(rpc, id, "mt_agent_stopped");
			assertTrue(text.contains("mt_agent_stopped"), text);
			assertFalse(text.contains("mt_data_captured"), text);
			call(rpc, "byebye", id);
		} finally {
			process.kill();
			site.stop();
		}
	}
}
