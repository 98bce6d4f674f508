/*
 * Monthly schedule. It chooses between two modes, a chosen day of the month or a rank paired with
 * a weekday, and applies to the months selected by a bit mask.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ISDMonthly extends ISchedulingDataWithFire {
	public static final int MODE_SELECT_DAY = 0;

	public static final int MODE_SELECT_RANK = 1;

	void setMonthlyMode(int monthlyMode) throws RemoteException;

	int getMonthlyMode() throws RemoteException;

	/**
	 * Takes a bit mask built from the month flags in ISchedulingData; for example JAN | JUL =
	 * 0x0001 | 0x0040 = 0x0041.
	 */
	void setMonthsOfYear(int monthsOfYear) throws RemoteException;

	int getMonthsOfYear() throws RemoteException;

	void setDay(int day) throws RemoteException;

	int getDay() throws RemoteException;

	void setRank(int rank) throws RemoteException;

	int getRank() throws RemoteException;

	void setDayOfWeek(int dayOfWeek) throws RemoteException;

	int getDayOfWeek() throws RemoteException;
}
