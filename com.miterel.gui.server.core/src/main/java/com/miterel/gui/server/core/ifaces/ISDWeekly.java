/*
 * Weekly schedule with a repeat-week value and a weekday bit mask, such as WORK_DAYS, built from
 * the day flags in ISchedulingData.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ISDWeekly extends ISchedulingDataWithFire {

	void setRepeatWeek(int repeatWeek) throws RemoteException;

	int getRepeatWeek() throws RemoteException;

	int getDaysOfWeek() throws RemoteException;

	void setDaysOfWeek(int daysOfWeeks) throws RemoteException;

}
