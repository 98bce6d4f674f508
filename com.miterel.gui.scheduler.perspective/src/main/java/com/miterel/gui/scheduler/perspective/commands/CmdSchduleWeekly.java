package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.ifaces.ITaskManager;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdSchduleWeekly extends CmdAbstractScheduleWithFire {

	private int repeatWeekly;
	private int daysOfWeek;

	public CmdSchduleWeekly(IMiteRelServer server, IGroup group) {
		super(server, group, "Schedule Weekly");
	}

	public void setRepeatWeekly(int repeatWeekly) {
		this.repeatWeekly = repeatWeekly;
	}

	public void setDaysOfWeek(int daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

	public void execute() {
		try {
			ITaskManager taskManager = server.getTaskManager();
			ISDWeekly weeklyData = server.getFactory().createWeeklyData();
			IAgentTask myAgentTask = createTask();
			weeklyData.setRepeatWeek(repeatWeekly);
			weeklyData.setDaysOfWeek(daysOfWeek);
			fillDefaults(weeklyData);
			taskManager.scheduleNewTask(group, myAgentTask, weeklyData);
		} catch (RemoteException e) {
			methodFailed(e);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
