/*
 * Removes one existing agent task through the server's task manager; remote failures are reported
 * by the safe-command base, and the task is checked non-null when constructed.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdRemoveAgentTask extends CmdAbstractUpdate{
	
	public CmdRemoveAgentTask(IMiteRelServer server, IAgentTask agentTask) {
		super(server, agentTask, "Remove Agent");
	}
	
	@Override
	protected void executeSafe() throws RemoteException {
		server.getTaskManager().removeTask(agentTask);
	}

	@Override
	public void revert() {
		throw  new NotImplementedException();
	}	
	
	

}
