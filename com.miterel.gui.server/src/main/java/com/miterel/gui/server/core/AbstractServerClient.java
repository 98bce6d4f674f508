/*
 * Base client record that holds agents keyed by agentClientId and projects keyed by project id, in
 * plain hash maps. Subclasses supply identity and connection details, and the map-backed add,
 * remove and lookup methods here serve the rest of the IServerClient contract.
 */
package com.miterel.gui.server.core;

import com.google.common.collect.Maps;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.core.impl.AgentClient;
import com.miterel.gui.server.xmlrpc.ProjectInfo;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractServerClient implements IServerClient {

	/**
	 * Logger named after the runtime subclass, not this class.
	 */
	public final Log log = LogFactory.getLog(getClass());

	protected Map<String, AgentClient> agents = Maps.newHashMap();
	protected Map<String, ProjectInfo> projects = Maps.newHashMap();

	@Override
	public void addAgent(AgentClient agentClient) {
		// Adding a second agent with the same id replaces the first.
		agents.put(agentClient.agentClientId, agentClient);
	}

	@Override
	public void removeAgent(AgentClient agentClient) {
			agents.remove(agentClient.agentClientId);
	}

	@Override
	public AgentClient getAgent(String agentClientId) {
		return agents.get(agentClientId);
	}

	@Override
	public ProjectInfo getProject(String projectId) {
		return projects.get(projectId);
	}

	@Override
	public void addProject(ProjectInfo projectInfo) {
		projects.put(projectInfo.getId(), projectInfo);
	}

	@Override
	public AgentClient[] getAgents() {
		// Returns the agents currently held in the map, in hash order.
		return ArrayHelper.toArray(agents.values(), AgentClient.class);
	}

}
