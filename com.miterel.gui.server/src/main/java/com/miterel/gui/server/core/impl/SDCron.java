/*
 * Scheduling data whose Quartz cron expression is kept as given, not derived: getCronExpr returns
 * exactly what setCronExpr stored, and XStream writes it under the alias cronExpr.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.scheduler.SchedulingData;

import java.rmi.RemoteException;

@XStreamAlias("SDCron")
public class SDCron extends SchedulingData implements ISDCron {

	private static final long serialVersionUID = -6176735157016499397L;

	public SDCron() throws RemoteException {
	}

	@XStreamAlias("cronExpr")
	private String cronExpr;

	public String getCronExpr() throws RemoteException {
		return cronExpr;
	}

	public void setCronExpr(String cronExpr) throws RemoteException {
		this.cronExpr = cronExpr;
	}

}
