/*
 * Remote view of the server configuration tree. It creates groups and tasks, exposes the root
 * groups and the scheduler group, and lets callers add, remove or rename folders and items, or
 * report a changed task.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IConfiguration extends Remote, ITrueObject {

	IGroup createGroup(String name) throws RemoteException;

	ITask createTask(String name) throws RemoteException;

	IGroup[] getRootGroups() throws RemoteException;

	void taskChanged(ITask t) throws RemoteException;

	IGroup getSchedulerGroup() throws RemoteException;

	void addFolder(IGroup parent, IGroup child) throws RemoteException;

	void removeFolder(IGroup group) throws RemoteException;
	
	void rename(IGroupItem item, String name) throws RemoteException;

}
