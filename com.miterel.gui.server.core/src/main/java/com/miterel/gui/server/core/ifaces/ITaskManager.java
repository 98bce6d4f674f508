/*
 * Remote control point for tasks. It schedules a new task under a parent group with its scheduling
 * data, and reschedules or removes agent tasks. It starts, pauses and stops tasks, keeps task
 * activity listeners through add and remove, and offers fire methods for activity changes and
 * typed messages.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ITaskManager extends Remote, ITrueObject {

	void scheduleNewTask(IGroup parent, ITask task, ISchedulingData type) throws RemoteException;

	void rescheduleTask(IAgentTask t, ISchedulingData newSchedulingData) throws RemoteException;

	void removeTask(IAgentTask task) throws RemoteException;

	void startTask(ITask task) throws RemoteException;

	void pauseTask(ITask task) throws RemoteException;

	void stopTask(ITask task) throws RemoteException;

	void addTaskActivityListener(ITaskActivityListener l) throws RemoteException;

	void removeTaskActivityListener(ITaskActivityListener l) throws RemoteException;

	void fireTaskActivityChanged(ITask task) throws RemoteException;

	void fireMessage(int type, ITask task, String message) throws RemoteException;

}
