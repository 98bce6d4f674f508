/*
 * Adds a time-of-day fire moment to scheduled commands. It is stored as three fields and turned
 * into a date through the server factory when fillDefaults runs, after the start, end and repeat
 * values are in place.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public abstract class CmdAbstractScheduleWithFire extends CmdAbstractSchedule {

	
	protected int fireHours = -1;
	protected int fireMinutes = -1;
	protected int fireSeconds = -1;
	
	protected CmdAbstractScheduleWithFire(IMiteRelServer server, IGroup group, String label) {
		super(server, group, label);
	}
	
	/**
	 * Arguments come seconds first, unlike setStartTime, which takes hours first; fields never set
	 * stay at -1.
	 */
	public void setFireAtTime(int fireSeconds, int fireMinutes, int fireHours) {
		this.fireHours =fireHours;
		this.fireMinutes =fireMinutes;
		this.fireSeconds =fireSeconds;
	}
	
	public IMyDate createFireAtTime() throws RemoteException {
		return server.getFactory().createDate(fireSeconds, fireMinutes, fireHours);
	}
	
	@Override
	protected void fillDefaults(ISchedulingData schedulingData) throws RemoteException {
		// The inherited values are filled first, then the data is cast to the fire-capable type,
		// so scheduling data without that type throws ClassCastException.
		super.fillDefaults(schedulingData);
		((ISchedulingDataWithFire)schedulingData).setFireAt(createFireAtTime());  
	}
	
}
