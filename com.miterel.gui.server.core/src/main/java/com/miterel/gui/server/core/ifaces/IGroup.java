/*
 * Folder node in the configuration tree. It holds group items, belongs to a configuration, and can
 * collect the agent tasks beneath it.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IGroup extends Remote, ITrueObject, IGroupItem {
	/**
	 * GT_REGULAR (0) and GT_SCHEDULER (1) are the type codes defined for getType.
	 */
	public static final int GT_REGULAR = 0;

	public static final int GT_SCHEDULER = 1;

	public int getType() throws RemoteException;

	public IGroupItem[] getItems() throws RemoteException;

	public void addItem(IGroupItem item) throws RemoteException;

	public void removeItem(IGroupItem item) throws RemoteException;

	public IConfiguration getConfiguration() throws RemoteException;

	public void setConfiguration(IConfiguration newOwner) throws RemoteException;
	
	IAgentTask[] collectAllTasks() throws RemoteException;
}
