/*
 * Callback that a client hands to the server in handShake. Through it the server can greet or
 * dismiss the client, read its name and address, fetch its configuration, logger, server-state and
 * task-activity listeners, and give back the client id through setServerClientId.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IHandshakeCallback extends Remote, Serializable {

	void bye() throws RemoteException;

	String getClientName() throws RemoteException;

	String getClientAddress() throws RemoteException;
	
	IConfigurationChangeListener getConfigurationListener() throws RemoteException;

	ILoggerListener getLoggerListener() throws RemoteException;

	IServerStateChangeListener getServerStateChangeListener() throws RemoteException;

	ITaskActivityListener getTaskActivityListener() throws RemoteException;

	void setServerClientId(String serverClientId) throws RemoteException;

	void hi() throws RemoteException;

}
