/*
 * Base for scheduling data that fires at a time of day: it holds one date, which subclasses read
 * for hours, minutes and seconds.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;
import com.miterel.gui.server.core.scheduler.MyDate;
import com.miterel.gui.server.core.scheduler.SchedulingData;

import java.rmi.RemoteException;

public abstract class SchedulingDataWithFireAt extends SchedulingData implements ISchedulingDataWithFire {

	private static final long serialVersionUID = -6566275128797425247L;

	public SchedulingDataWithFireAt() throws RemoteException {
	}

	@XStreamAlias("fireAt")
	private IMyDate fireAt;

	public IMyDate getFireAt() {
		return fireAt;
	}

	public void setFireAt(IMyDate date) {
		// Stores the MyDate that getTrueObject resolves from the argument, so later reads get that
		// implementation type.
		fireAt = MiteRelServerImpl.getTrueObject(MyDate.class, date);
	}

}
