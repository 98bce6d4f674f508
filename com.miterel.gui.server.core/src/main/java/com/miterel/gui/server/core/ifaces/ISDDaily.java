/*
 * Daily schedule with a fire time and a repeat-day value.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ISDDaily extends ISchedulingDataWithFire {

	void setRepeatDay(int repeatDay) throws RemoteException;

	int getRepeatDay() throws RemoteException;

}
