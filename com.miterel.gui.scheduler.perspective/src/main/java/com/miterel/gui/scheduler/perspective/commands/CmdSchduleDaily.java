/*
 * Schedules a new agent task in the group with daily scheduling data. The repeat day and the
 * inherited start, end, fire time and repeat values are all set before the task manager receives
 * the group, task and data.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISDDaily;
import com.miterel.gui.server.core.ifaces.ITaskManager;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdSchduleDaily extends CmdAbstractScheduleWithFire {

	private int repeatDaily;

	public CmdSchduleDaily(IMiteRelServer server, IGroup group) {
		super(server, group, "Schedule Daily");
	}

	public void setRepeat(int repeatDaily) {
		this.repeatDaily = repeatDaily;
	}

	public void execute() {
		try {
			ITaskManager taskManager = server.getTaskManager();
			ISDDaily dailyData = server.getFactory().createDailyData();
			IAgentTask myAgentTask = createTask();
			dailyData.setRepeatDay(repeatDaily);
			// The daily data from the factory is what the inherited fillDefaults casts to the
			// fire-capable type.
			fillDefaults(dailyData);
			taskManager.scheduleNewTask(group, myAgentTask, dailyData);
		} catch (RemoteException e) {
			methodFailed(e);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
