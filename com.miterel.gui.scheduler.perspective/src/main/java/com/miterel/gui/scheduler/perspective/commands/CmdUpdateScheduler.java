package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

/**
 * Gives an existing task a new schedule: the server re-arms the task with the scheduling data and saves its
 * configuration.
 */
public class CmdUpdateScheduler extends CmdAbstractUpdate {

	private ISchedulingData data;

	public CmdUpdateScheduler(IMiteRelServer server, IAgentTask agentTask) {
		super(server, agentTask, "Update Scheduler");
	}

	public void setData(ISchedulingData data) {
		this.data = data;
	}

	@Override
	protected void executeSafe() throws RemoteException {
		if (data == null) {
			return;
		}
		server.getTaskManager().rescheduleTask(agentTask, data);
	}

	@Override
	public void revert() {
		throw new NotImplementedException();
	}
}
