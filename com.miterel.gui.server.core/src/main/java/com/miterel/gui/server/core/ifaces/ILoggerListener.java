/*
 * Remote callback for log activity on a server, given both the server and its id. It covers three
 * events: the whole log changed, one message was appended, or one message was removed.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ILoggerListener extends Remote, Serializable {

	void onLogChanged(IMiteRelServer server, String serverId) throws RemoteException;

	void onAppendMessage(IMiteRelServer server, String serverId, ILoggerMessage message) throws RemoteException;

	void onRemoveMessage(IMiteRelServer server, String serverId, ILoggerMessage message) throws RemoteException;

}
