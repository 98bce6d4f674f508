/*
 * Adds a fire-at date to scheduling data, for schedules that trigger at a set moment.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ISchedulingDataWithFire extends ISchedulingData {

	void setFireAt(IMyDate fireAt) throws RemoteException;

	IMyDate getFireAt() throws RemoteException;
}
