package com.miterel.gui.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.junit.jupiter.api.Test;

import com.miterel.core.engine.TestSite;

/**
 * The enterprise server's XML-RPC methods (handler WSRPC on port 6767), as an outside program calls them.
 */
public class RpcIT {

	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(XmlRpcClient rpc, String method, Object... args) throws Exception {
		return (Map<String, Object>) rpc.execute("WSRPC." + method, args);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadStartWatchAndPull() throws Exception {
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
			String agentId = null;
			for (Object agent : (Object[]) loaded.get("project_agents")) {
				if ("products".equals(((Map<String, Object>) agent).get("agent_name"))) {
					agentId = (String) ((Map<String, Object>) agent).get("agent_id");
				}
			}
			assertNotNull(agentId);

			assertNull(call(rpc, "add_capture_listener", id, projectId, agentId, new Object[] { "name", "price" })
					.get("error"));
			assertNull(call(rpc, "set_input_param_string", id, projectId, agentId, " Category ", "music").get("error"));
			assertEquals("Parameter 'nope' is not found",
					call(rpc, "set_input_param_string", id, projectId, agentId, "nope", "x").get("error"));
			assertNull(call(rpc, "agent_start", id, projectId, agentId).get("error"));

			// messages are pulled until the agent's stopped message has come
			StringBuilder messages = new StringBuilder();
			for (int i = 0; i < 60 && messages.indexOf("mt_agent_stopped") < 0; i++) {
				for (Object message : (Object[]) call(rpc, "pull_messages", id).get("messages")) {
					Map<String, Object> map = (Map<String, Object>) message;
					messages.append(map.get("message_type")).append(' ');
					if (map.containsKey("data")) {
						messages.append(Arrays.toString((Object[]) map.get("data"))).append(' ');
					}
				}
				Thread.sleep(500);
			}
			String text = messages.toString();
			assertTrue(text.contains("mt_agent_started"), text);
			assertTrue(text.contains("mt_data_captured"), text);
			assertTrue(text.contains("Blue Train"), text);
			assertFalse(text.contains("Java Basics"), text);
			assertTrue(text.contains("mt_agent_stopped"), text);
			call(rpc, "byebye", id);
		} finally {
			process.kill();
			site.stop();
		}
	}
}
