/*
 * Remote event object that carries the task whose activity changed.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ITaskActivityEvent extends Remote {
	public ITask getTask() throws RemoteException;
}
