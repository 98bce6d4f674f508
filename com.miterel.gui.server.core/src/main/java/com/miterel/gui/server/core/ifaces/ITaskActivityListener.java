/*
 * Remote, serializable callback that receives task activity events; it is registered through
 * ITaskManager.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ITaskActivityListener extends Remote, Serializable {
	public void handleTaskEvent(ITaskActivityEvent event) throws RemoteException;
}
