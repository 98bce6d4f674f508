/*
 * Public methods here are the XML-RPC commands a remote client calls. handshake registers a
 * ServerClient and returns its id, which later calls look up through getServerClient. project_load
 * parses project bytes, gives the project and each agent a fresh session id, and stores a
 * ProjectInfo on the client. add_capture_listener and set_input_param_string record per-agent
 * settings on that ProjectInfo, agent_start runs an agent with the stored bytes and parameters,
 * agent_stop stops one, pull_messages drains the client's queued messages and byebye unregisters
 * the client. Most commands return an RPCResult that carries error entries instead of throwing.
 */
package com.miterel.gui.server.xmlrpc;

import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.miterel.api.rpcimpl.RPCResult;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IUserParam;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.gui.server.core.IServerClient;
import com.miterel.gui.server.core.ServerClient;
import com.miterel.gui.server.core.impl.AgentClient;
import com.miterel.gui.server.core.impl.MiteRelServerImpl;
import com.miterel.gui.server.xmlrpc.messages.IRPCMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unused")
public class MiteRelServerRPC {

	private static Log log = LogFactory.getLog(MiteRelServerRPC.class);

	/**
	 * Called with the command name before most commands do their work; its body is empty.
	 */
	private void enter(Map<String, Object> rpcResult, String command) {
	}

	/**
	 * Prints the stack trace to stderr, then puts the message under "error" and the full trace
	 * text under "error_description", so the client receives both.
	 */
	private void error(Map<String, Object> rpcResult, Throwable te, String command) {
		te.printStackTrace();
		StringWriter sw = new StringWriter();
		te.printStackTrace(new PrintWriter(sw));
		rpcResult.put("error", te.getLocalizedMessage());
		rpcResult.put("error_description", sw.toString());
	}

	/**
	 * Called from each command's finally block; its body is empty.
	 */
	private void leave(Map<String, Object> rpcResult, String command) {
	}

	public String handshake(String clientLogin, String clientId) {
		// Returns the id of the newly registered client; byebye and the other commands pass that
		// id to getServerClient.
		ServerClient client = new ServerClient("rpc_client_" + MiteRelServerImpl.generateId(), clientId, clientLogin);
		MiteRelServerImpl server = MiteRelServerImpl.getInstance();
		server.registerClient(client);
		return client.getId();
	}

	public RPCResult byebye(String clientId) {
		MiteRelServerImpl server = MiteRelServerImpl.getInstance();
		ServerClient client = server.getServerClient(clientId);
		// An unknown id is ignored, and an empty result is returned either way.
		if (client != null) {
			server.unregisterClient(client);
		}
		return new RPCResult();
	}
	
	/**
	 * There is no catch here, so a failure is thrown back to the XML-RPC layer instead of being
	 * written into the result.
	 */
	public RPCResult pull_messages(String clientId) {
		RPCResult result = new RPCResult();

		List<Map<String, Object>> rawMessages = Lists.newArrayList();
		String CMD = "pull_messages";
		enter(result, CMD);
		try {
			// pullMessages removes the messages it returns from the server queue, so a second call
			// does not return them again.
			IRPCMessage[] messages = MiteRelServerImpl.getInstance().getRpcServer().pullMessages(clientId);
			for (IRPCMessage message : messages) {
				rawMessages.add(message.toMap());
			}
			result.put("messages", rawMessages);
			return result;
		} finally {
			leave(result, CMD);
		}
	}

	public RPCResult project_load(String clientId, byte[] data) {
		// A null array is logged as size -1. Building the stream from it then throws, and that
		// failure is reported through the Throwable handler below.
		log.info("Loading project from binary, size: " + (data == null ? -1 : data.length));
		RPCResult result = new RPCResult();
		long startTime = System.currentTimeMillis();

		String CMD = "project_load";
		enter(result, CMD);
		try {
			// An unknown clientId gives null here, and the synchronized block below then throws;
			// the Throwable handler reports it.
			IServerClient cl = getRPCCleint(clientId);

			ProjectSerializer ser = new ProjectSerializer();
			Project p = ser.load(new ByteArrayInputStream(data));
			log.info("Project loaded: " + p + ", time taken: " + (System.currentTimeMillis() - startTime)
					+ "ms");
			// Each load gets a new session id, so loading the same bytes twice gives two separate
			// projects on the client.
			p.setSessionId("project_" + MiteRelServerImpl.generateId());

			ProjectInfo pi = new ProjectInfo(p.getSessionId());

			result.put("project_id", p.getSessionId());
			result.put("project_name", p.getName());
			result.put("project_description", p.getDescription());

			Agent[] agents = p.getAllAgents();
			Map<String, Map<String, String>> agentsMap = Maps.newHashMap();
			List<Map<String, String>> agentInfos = Lists.newArrayList();
			for (Agent a : agents) {
				Map<String, String> agentInfo = Maps.newHashMap();
				// Clients address agents by this session id. session2real maps it back to the
				// agent's own id, which agent_start passes to runClient.
				a.setSessionId("agent_" + MiteRelServerImpl.generateId());
				agentInfo.put("agent_id", a.getSessionId());
				agentInfo.put("agent_name", a.getName());
				agentInfo.put("agent_description", a.getDescription());
				agentsMap.put(a.getSessionId(), agentInfo);
				pi.agents.put(a.getSessionId(), a);
				pi.session2real.put(a.getSessionId(), a.getId());
				agentInfos.add(agentInfo);
			}

			result.put("project_agents", agentInfos);

			// The raw bytes are kept because agent_start sends them to runClient, not the parsed
			// Project. The fields are filled and the project is added while holding the client's
			// monitor.
			synchronized (cl) {

				pi.data = data;
				pi.project = p;
				cl.addProject(pi);
			}
		} catch (Throwable e) {
			error(result, e, CMD);
		} finally {
			leave(result, CMD);
		}
		return result;
	}

	private IServerClient getRPCCleint(String clientId) {
		return MiteRelServerImpl.getInstance().getServerClient(clientId);
	}

	public RPCResult agent_start(String clientId, String projectId, String agentId) {
		log.info("Starting agent: " + agentId + " from project: " + projectId);
		RPCResult result = new RPCResult();
		String CMD = "agent_start";
		enter(result, CMD);
		// Only IOException is caught, so other exceptions, such as one from an unknown clientId,
		// go to the XML-RPC layer.
		try {
			IServerClient cl = getRPCCleint(clientId);
			ProjectInfo pi = cl.getProject(projectId);
			if (pi == null) {
				String message = "Project is not found: " + projectId;
				log.error(message);
				result.error(message);
				return result;
			}
			Agent agent = pi.agents.get(agentId);
			if (agent == null) {
				String message = "Agent is not found: " + agentId;
				log.error(message);
				result.error(message);
				return result;
			}
			// Passes the raw project bytes, the agent's real id, its session id, and the values
			// stored by set_input_param_string for that agent (null if none were set).
			MiteRelServerImpl.getInstance().runClient(clientId, "embedded", pi.data, projectId,
					pi.session2real.get(agentId), agentId, null, pi.agent2param2value.get(agentId));
		} catch (IOException e) {
			error(result, e, CMD);
		} finally {
			leave(result, CMD);
		}
		return result;
	}

	public RPCResult agent_stop(String clientId, String projectId, String agentId) {
		log.info("Stopping agent: " + agentId + " from project: " + projectId);
		RPCResult result = new RPCResult();
		String CMD = "agent_stop";
		enter(result, CMD);
		try {
			// Looks for a running agent under its session id on this client, and stops it through
			// its client field.
			AgentClient agent = getRPCCleint(clientId).getAgent(agentId);
			if (agent == null) {
				String message = "Agent is not running: " + agentId;
				log.error(message);
				result.error(message);
				return result;
			}
			agent.client.stop();
		} catch (Exception e) {
			error(result, e, CMD);
		} finally {
			leave(result, CMD);
		}
		return result;
	}

	public RPCResult add_capture_listener(String clientId, String projectId, String agentId, Object[] captures) {
		// Logging runs before the try, so a null captures array or a null element throws straight
		// to the caller.
		log.info("Add capture listeners: " + agentId + " from project: " + projectId + ", captures: "
				+ Joiner.on(", ").join(captures));
		RPCResult result = new RPCResult();
		String CMD = "add_capture_listener";
		enter(result, CMD);
		try {
			IServerClient cl = getRPCCleint(clientId);
			ProjectInfo pi = cl.getProject(projectId);
			if (pi == null) {
				String message = "Project is not found: " + projectId;
				log.error(message);
				result.error(message);
				return result;
			}
			Agent agent = pi.agents.get(agentId);
			if (agent == null) {
				String message = "Agent is not found: " + agentId;
				log.error(message);
				result.error(message);
				return result;
			}
			agent.getAllCaptures();
			String[] ids = ArrayHelper.toArray(Arrays.asList(captures), String.class);
			// The whole id set is appended as one entry, so repeated calls add more entries,
			// duplicates included.
			pi.watchCaptures.add(ids);

		} catch (Exception e) {
			error(result, e, CMD);
		} finally {
			leave(result, CMD);
		}
		return result;

	}

	public RPCResult set_input_param_string(String clientId, String projectId, String agentId, final String name,
			String value) {
		log.info("Set input string value: " + name + "=" + value);
		RPCResult result = new RPCResult();
		String CMD = "set_input_param_string";
		enter(result, CMD);
		try {
			// An unknown clientId throws here, and the Exception handler reports it in the result.
			ProjectInfo pi = getRPCCleint(clientId).getProject(projectId);
			if (pi == null) {
				String message = "Project is not found: " + projectId;
				log.error(message);
				result.error(message);
				return result;
			}
			Agent agent = pi.agents.get(agentId);
			if (agent == null) {
				String message = "Agent is not found: " + agentId;
				log.error(message);
				result.error(message);
				return result;
			}
			// parameter names are matched case-insensitively, ignoring surrounding whitespace
			IUserParam param = ArrayHelper.find(agent.collectStataicParameters(), new Predicate<IUserParam>() {
				@Override
				public boolean apply(IUserParam param) {
					return StringUtils.equalsIgnoreCase(StringUtils.trim(param.getParamName()),
							StringUtils.trim(name));
				}
			});
			if (param != null) {
				// addParam keys the value by the parameter's own name, lowercased and trimmed, not
				// by the name the caller sent.
				pi.addParam(agentId, param, value);
				return result;
			}
			// Doubled quotes in a MessageFormat pattern print one literal quote, for example
			// "Parameter 'speed' is not found".
			String message = MessageFormat.format("Parameter ''{0}'' is not found", name);
			log.error(message);
			result.error(message);
			return result;

		} catch (Exception e) {
			error(result, e, CMD);
		} finally {
			leave(result, CMD);
		}
		return result;

	}
}
