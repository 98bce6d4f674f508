/*
 * Remote callback told when a server's state changes; it receives the server and its id.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IServerStateChangeListener extends Remote, Serializable {

	public void onServerStateChanged(IMiteRelServer server, String serverId) throws RemoteException;

}
