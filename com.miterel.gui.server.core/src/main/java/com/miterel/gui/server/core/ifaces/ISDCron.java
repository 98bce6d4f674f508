/*
 * Scheduling data driven by a cron expression; the expression is set here and read back through
 * getCronExpr.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ISDCron extends ISchedulingData {

	void setCronExpr(String cronExpr) throws RemoteException;

}
