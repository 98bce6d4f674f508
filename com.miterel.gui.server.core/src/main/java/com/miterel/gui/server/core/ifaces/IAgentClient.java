/*
 * Remote contract for an agent client. It reports its server-side and agent-side ids, its agent
 * name and project id, and can register itself. Callers drive it through run, stop, pause and
 * dispose, restrict it with watchCapture, and supply parameters through a provider.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IAgentClient extends Remote {
	String getServerClientId() throws RemoteException;

	String getAgentClientId() throws RemoteException;
	
	String getAgentName() throws RemoteException;
	
	String getProjectId() throws RemoteException;
	
	void registerSelf() throws RemoteException;

	void run() throws RemoteException;
	
	void stop() throws RemoteException;
	
	void pause() throws RemoteException;
	
	void dispose() throws RemoteException;

	void watchCapture(String[] allowedCaptures) throws RemoteException;

	void setParamProvider(IAgentParamProvider paramProvider) throws RemoteException;
}
