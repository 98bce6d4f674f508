package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISDOneTime;
import com.miterel.gui.server.core.ifaces.ITaskManager;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdSchduleOneTime extends CmdAbstractScheduleWithFire {

	public CmdSchduleOneTime(IMiteRelServer server, IGroup group) {
		super(server, group, "Schedule One Time");
	}

	public void execute() {
		try {
			ITaskManager taskManager = server.getTaskManager();
			ISDOneTime oneTimeData = server.getFactory().createOneTimeOnly();
			IAgentTask myAgentTask = createTask();
			fillDefaults(oneTimeData);
			taskManager.scheduleNewTask(group, myAgentTask, oneTimeData);
		} catch (RemoteException e) {
			methodFailed(e);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
