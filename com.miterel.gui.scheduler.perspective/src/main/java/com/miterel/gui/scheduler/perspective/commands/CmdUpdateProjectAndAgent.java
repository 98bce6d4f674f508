package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

/**
 * Points an existing task at another project file and agent, then has the server save its configuration.
 */
public class CmdUpdateProjectAndAgent extends CmdAbstractUpdate {

	private String projectFileName;
	private String projectId;
	private String agentId;
	private String agentName;

	public CmdUpdateProjectAndAgent(IMiteRelServer server, IAgentTask agentTask) {
		super(server, agentTask, "Update Project and Agent");
	}

	public void setProjectFileName(String projectFileName) {
		this.projectFileName = projectFileName;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	@Override
	protected void executeSafe() throws RemoteException {
		agentTask.setProjectFileName(projectFileName);
		agentTask.setProjectId(projectId);
		agentTask.setAgentId(agentId);
		agentTask.setAgentName(agentName);
		server.getConfiguration().taskChanged(agentTask);
		server.saveConfiguration();
	}

	@Override
	public void revert() {
		throw new NotImplementedException();
	}
}
