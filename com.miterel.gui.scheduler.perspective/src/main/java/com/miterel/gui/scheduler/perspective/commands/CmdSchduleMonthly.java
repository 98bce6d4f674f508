/*
 * Schedules a new agent task in the group with monthly scheduling data. Day, rank, months of year,
 * day of week and monthly mode are copied onto the data, followed by the inherited start, end,
 * fire time and repeat values. The task manager then receives the group, the new task and the data
 * in one call.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.ifaces.ITaskManager;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdSchduleMonthly extends CmdAbstractScheduleWithFire {

	private int day;
	private int rank;
	private int monthsOfYear;
	private int dayOfWeek;
	private int monthlyMode;

	public CmdSchduleMonthly(IMiteRelServer server, IGroup group) {
		super(server, group, "Schedule Monthly");
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setMonthsOfYear(int monthsOfYear) {
		this.monthsOfYear = monthsOfYear;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public void setMonthlyMode(int monthlyMode) {
		this.monthlyMode = monthlyMode;
	}

	public void execute() {
		try {
			ITaskManager taskManager = server.getTaskManager();
			ISDMonthly monthlyData = server.getFactory().createMonthlyData();
			IAgentTask myAgentTask = createTask();
			// The five monthly values are copied as set, each 0 if never set; how monthlyMode
			// selects among them is left to the server's data object.
			monthlyData.setDay(day);
			monthlyData.setRank(rank);
			monthlyData.setMonthsOfYear(monthsOfYear);
			monthlyData.setDayOfWeek(dayOfWeek);
			monthlyData.setMonthlyMode(monthlyMode);
			fillDefaults(monthlyData);
			// Submission is the last step, so a remote failure in any earlier call means nothing
			// is scheduled.
			taskManager.scheduleNewTask(group, myAgentTask, monthlyData);
		} catch (RemoteException e) {
			methodFailed(e);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
