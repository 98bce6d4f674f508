/*
 * Remote check of whether a given date is accepted for a given task.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ITaskInfo extends Remote, Serializable {
	public boolean isAcceptDate(ITask task, Date date) throws RemoteException;
}
