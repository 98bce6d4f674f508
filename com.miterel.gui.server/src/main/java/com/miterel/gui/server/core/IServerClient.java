package com.miterel.gui.server.core;

import com.miterel.gui.server.core.impl.AgentClient;
import com.miterel.gui.server.xmlrpc.ProjectInfo;

import java.util.Date;

/**
 * Client/server remoteserver
 *
 */
public interface IServerClient {
	/**
	 * {@link IServerClient} id
	 *
	 * @return
	 */
	public String getId();

	/**
	 * remote client address ip
	 *
	 * @return
	 */
	public String getAddress();

	public String getName();

	/**
	 * last connection date
	 *
	 * @return
	 */
	public Date getConnectionDate();


	public AgentClient getAgent(String agentClientId);
	public void addAgent(AgentClient agentClient);
	public void removeAgent(AgentClient agentClient);

	public void addProject(ProjectInfo projectInfo);
	public ProjectInfo getProject(String projectId);

	/**
	 * Agents registered for this client
	 *
	 * @return
	 */
	public AgentClient[] getAgents();


}
