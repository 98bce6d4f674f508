/*
 * Scheduling data for a single run. It takes the time of day from the fire time and the calendar
 * date, year included, from the start date.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.ISDOneTime;
import com.miterel.gui.server.core.scheduler.MyDate;

import java.rmi.RemoteException;
import java.text.MessageFormat;

@XStreamAlias("SDOneTime")
public class SDOneTimeOnly extends SchedulingDataWithFireAt implements
		ISDOneTime {

	private static final long serialVersionUID = -2256947448086120402L;

	public SDOneTimeOnly() throws RemoteException {
	}

	public String getCronExpr() throws RemoteException {
		MyDate fireAt = MiteRelServerImpl.getTrueObject(MyDate.class,
				getFireAt());
		String s = Integer.toString(fireAt.getSeconds());
		String m = Integer.toString(fireAt.getMinutes());
		String h = Integer.toString(fireAt.getHours());
		MyDate startAt = MiteRelServerImpl.getTrueObject(MyDate.class,
				getStartDate());
		String d = Integer.toString(startAt.getDay());
		// Adding one maps a zero-based month to Quartz's 1 to 12, so a stored 2 becomes month 3.
		// All parts are strings already, so MessageFormat adds no digit grouping.
		String mon = Integer.toString(startAt.getMonth() + 1);
		String y = Integer.toString(startAt.getYear());
		return MessageFormat.format("{0} {1} {2} {3} {4} ? {5}", s, m,
				h, d, mon, y);
	}

}
