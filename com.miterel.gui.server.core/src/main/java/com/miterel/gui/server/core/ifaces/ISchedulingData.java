/*
 * Base contract for every kind of schedule. It holds a mode bit set, start and end dates, a repeat
 * interval and a repeat-every value, a maximum run count, a cron expression, and the computed
 * firing dates. The constants give the shared masks for weekdays and months, the rank values, and
 * the mode bits.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ISchedulingData extends Remote, ITrueObject {
	/**
	 * Weekday flags are single bits with Sunday as the lowest, so days combine with OR; for
	 * example MON2 | WED4 = 0x0002 | 0x0008 = 0x000A.
	 */
	public static final int SUN1 = 0x0001;

	public static final int MON2 = 0x0002;

	public static final int TUE3 = 0x0004;

	public static final int WED4 = 0x0008;

	public static final int THU5 = 0x0010;

	public static final int FRI6 = 0x0020;

	public static final int SAT7 = 0x0040;

	/**
	 * Month flags reuse the same low bits as the weekday flags, from JAN = 0x0001 up to DEC =
	 * 0x0800, so the same mask value means different things depending on where it is used.
	 */
	public static final int JAN = 0x0001;

	public static final int FEB = 0x0002;

	public static final int MAR = 0x0004;

	public static final int APR = 0x0008;

	public static final int MAY = 0x0010;

	public static final int JUN = 0x0020;

	public static final int JUL = 0x0040;

	public static final int AUG = 0x0080;

	public static final int SEP = 0x0100;

	public static final int OCT = 0x0200;

	public static final int NOV = 0x0400;

	public static final int DEC = 0x0800;

	/**
	 * Rank values are plain numbers, not bits: THIRD is 3 rather than 0x0004, and LAST is 100.
	 * This means ranks are compared as values and cannot be combined with OR.
	 */
	public static final int FIRST = 0x0001;

	public static final int SECOND = 0x0002;

	public static final int THIRD = 0x0003;

	public static final int LAST = 100;

	/**
	 * WORK_DAYS works out to 0x003E and HOLIDAYS to 0x0041; together they set all seven day bits,
	 * 0x007F.
	 */
	public static final int WORK_DAYS = MON2 | TUE3 | WED4 | THU5 | FRI6;

	public static final int HOLIDAYS = SUN1 | SAT7;

	/**
	 * ALL_MONTHS sets the twelve month bits, 0x0FFF.
	 */
	public static final int ALL_MONTHS = JAN | FEB | MAR | APR | MAY | JUN | JUL | AUG | SEP | OCT | NOV | DEC;

	/**
	 * Mode flags are the bits 1, 2 and 4, so setMode can carry any combination; for example
	 * MODE_ENABLED_END | MODE_LIMIT_MAX_EXECUTION = 5.
	 */
	public static final int MODE_ENABLED_END = 1;

	public static final int MODE_ENABLE_REPEAT = 2;

	public static final int MODE_LIMIT_MAX_EXECUTION = 4;

	public void setMode(int mode) throws RemoteException;

	public int getMode() throws RemoteException;

	public IMyDate getStartDate() throws RemoteException;

	public void setStartDate(IMyDate date) throws RemoteException;

	public IMyDate getEndDate() throws RemoteException;

	public void setEndDate(IMyDate enabledTo) throws RemoteException;
	
	public long getRepeatInterval() throws RemoteException;

	public void setRepeatInterval(long repeatInterval) throws RemoteException;

	public void setRepeatEvery(long repeatEvery) throws RemoteException;

	public long getRepeatEvery() throws RemoteException;

	public int getMaxRepeatCount() throws RemoteException;

	public String getCronExpr() throws RemoteException;

	public void setMaxRepeateCount(int maxRepeatCount) throws RemoteException;

	/**
	 * @param maxCount
	 *            the number of dates to get
	 * @return a list of dates that this schedule has been scheduled for.
	 * @throws RemoteException
	 */
	Date[] getFiringDates(int maxCount) throws RemoteException;

	Date[] getFiringDates(int maxCount, String cronExpr) throws RemoteException;
}
