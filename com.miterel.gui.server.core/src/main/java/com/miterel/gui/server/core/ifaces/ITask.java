/*
 * Schedulable item in the configuration tree. It has a run state, scheduling data, a task id and a
 * list of upcoming firing dates.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ITask extends Remote, ITrueObject, IGroupItem {
	
	/**
	 * State codes for getState and setState, running from 0 (STOPPED) to 4 (PAUSING).
	 */
	public static final int STATE_STOPPED = 0;

	public static final int STATE_RUNNING = 1;

	public static final int STATE_PAUSED = 2;

	public static final int STATE_STOPPING = 3;

	public static final int STATE_PAUSING = 4;
	
	int getState() throws RemoteException;

	void setState(int state) throws RemoteException;

	ISchedulingData getSchedulingData() throws RemoteException;

	void setSchedulingData(ISchedulingData schedulingData) throws RemoteException;

	String getTaskId() throws RemoteException;

	Date[] getFiringDates() throws RemoteException;
}
