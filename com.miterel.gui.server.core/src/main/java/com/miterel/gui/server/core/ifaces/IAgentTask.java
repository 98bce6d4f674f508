/*
 * Extends the task contract with agent settings: a run mode, a project file name or project id, an
 * agent id and name, and the lists of publishers and notifiers attached to the task. Only
 * publishers can be removed; notifiers can be added but not removed.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface IAgentTask extends ITask {
	/**
	 * MODE_FILE (1) and MODE_SERVER (2) are the mode codes defined for setMode and getMode;
	 * nothing declared here limits setMode to these two values.
	 */
	public static final int MODE_FILE = 1;

	public static final int MODE_SERVER = 2;
	
	void setMode(int mode) throws RemoteException;
	
	int getMode() throws RemoteException;
	
	String getProjectFileName() throws RemoteException;
	
	void setProjectFileName(String projectFileName) throws RemoteException;
	
	String getProjectId() throws RemoteException;
	
	void setProjectId(String projectId) throws RemoteException;

	String getAgentId() throws RemoteException;

	void setAgentId(String agentId) throws RemoteException;

	void setAgentName(String agentName) throws RemoteException;

	String getAgentName() throws RemoteException;

	IPublisher[] getPublishers() throws RemoteException;

	void addPublisher(IPublisher publisher) throws RemoteException;

	void removePublisher(IPublisher publisher) throws RemoteException;

	INotifier[] getNotifiers() throws RemoteException;

	void addNotifier(INotifier notifier) throws RemoteException;
}
