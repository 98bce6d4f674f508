package com.miterel.gui.server.client;

import com.miterel.core.MiteRel;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.Naming;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class Application implements IApplication {
	
	private Log log = LogFactory.getLog(Application.class);
	
	private Client client;
	
	public Object start(IApplicationContext context) throws Exception {

		MiteRel.init(true);

		try {
			Map<String, String> params = parseArguments(Platform
					.getCommandLineArgs());

			String server = params.get("server");
			String serverClientId = params.get("server_client_id");
			String agentClientId = params.get("agent_client_id");
			String projectUrl = params.get("project_url");
			String projectId = params.get("project_id");
			String agentId = params.get("agent_id");

			if (server == null) {
				log.error("Missing server property");
				return IApplication.EXIT_OK;
			}

			if (agentId == null ) {
				log.error("Missing agent property");
				return IApplication.EXIT_OK;
			}

			log
					.info(MessageFormat
							.format(
									"Running client, server: {0}, key: {1}, project location: ''{2}'', agent id: {3}, agent session id: {4}",
									server, serverClientId, projectUrl,
									agentId, agentClientId));

			String url = new StringBuilder().append("rmi://").append(server)
					.append("/").append("ws4_server").toString();

			log.info("Connection to server: " + url);
			IMiteRelServer miteRelServer = (IMiteRelServer) Naming
					.lookup(url);
			if (miteRelServer == null) {
				log.error("Failed to connected to server: " + server);
				return IApplication.EXIT_OK;
			}

			log.info("Connection has been established");

			client = new Client(miteRelServer, 
								serverClientId, 
								agentClientId, 
								projectUrl, 
								projectId, 
								agentId);
			if (!client.load()) {
				log.error("Failed to load project, terminated");
				return IApplication.EXIT_OK;
			}

			if (!client.init()) {
				log.error("Failed to initialize client, terminated");
				return IApplication.EXIT_OK;
			}

			client.registerSelf();

			client.waitUnitlEnds();

			log.info("Client completed");

			return IApplication.EXIT_OK;

		} finally {
			MiteRel.done();
		}
	}

	private Map<String, String> parseArguments(String[] args) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-") && i < args.length - 1
					&& !args[i + 1].startsWith("-")) {
				params.put(args[i].substring(1).toLowerCase(), args[i + 1]);
				i++;
			}
		}
		return params;
	}

	public void stop() {
		client.done();
	}

}
