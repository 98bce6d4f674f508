/*
 * Schedules a new agent task in the group on a cron expression. It creates cron scheduling data
 * and a task, sets the expression, fills the start, end and repeat values, then hands group, task
 * and data to the task manager.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.ifaces.ITaskManager;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdSchduleCron extends CmdAbstractSchedule {

	private String cronExpr;

	public CmdSchduleCron(IMiteRelServer server, IGroup group) {
		super(server, group, "Schedule Cron");
	}

	public void setCronExpr(String cronExpr) {
		this.cronExpr = cronExpr;
	}

	public void execute() {
		try {
			ITaskManager taskManager = server.getTaskManager();
			ISDCron cronData = server.getFactory().createCronData();
			IAgentTask myAgentTask = createTask();
			cronData.setCronExpr(cronExpr);
			fillDefaults(cronData);
			taskManager.scheduleNewTask(group, myAgentTask, cronData);
		} catch (RemoteException e) {
			// Remote failures go to methodFailed, not to the safe-command reporting, because this
			// class derives from the agent-task base.
			methodFailed(e);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
