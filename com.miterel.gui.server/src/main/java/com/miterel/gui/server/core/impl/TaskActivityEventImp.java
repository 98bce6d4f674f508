/*
 * Remote event that carries the task whose activity changed; listeners read the task back through
 * getTask.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.ITaskActivityEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class TaskActivityEventImp extends UnicastRemoteObject
		implements
			ITaskActivityEvent {

	private ITask task;

	/**
	 * The UnicastRemoteObject super constructor exports the object, which is why this can throw
	 * RemoteException.
	 */
	public TaskActivityEventImp(ITask task) throws RemoteException {
		this.task = task;
	}

	@Override
	public ITask getTask() {
		return task;
	}

}
