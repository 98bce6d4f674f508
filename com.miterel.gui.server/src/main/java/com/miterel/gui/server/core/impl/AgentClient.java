/*
 * Plain holder for one agent connection. Its public fields carry the ids of the agent session,
 * server client, project and agent, the remote client and task handles, a byte payload and a
 * parameter map.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.commons.utils.ZiggyToStringBuilder;
import com.miterel.gui.server.core.ifaces.IAgentClient;
import com.miterel.gui.server.core.ifaces.IAgentTask;

import java.util.Map;

public class AgentClient {
  public String agentClientId;
  public String serverClientId;
  public String projectURL;
  public String projectId;
  public String agentName;
  public String agentId;
  public IAgentClient client;
  public IAgentTask agentTask;
  public byte[] data;
  public Map<String, String> param2value;

  public String getAgentName() {
    return agentName;
  }

  public String getProjectURL() {
    return projectURL;
  }

  /**
   * Reports only the URL, the agent name and the project, agent and session ids. The payload, the
   * remote handles and the parameter map are left out.
   */
  @Override
  public String toString() {
    return new ZiggyToStringBuilder(this)
        .append("url", projectURL)
        .append("agent", agentName)
        .append("projectId", projectId)
        .append("agentId", agentId)
        .append("agentSessionId", agentClientId).toString();
  }
}
