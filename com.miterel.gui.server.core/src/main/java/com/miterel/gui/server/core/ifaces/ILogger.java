/*
 * Remote log store. Messages are appended with a type code and text, and the stored messages are
 * read back as an array.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ILogger extends Remote, Serializable {

	ILoggerMessage[] getMessages() throws RemoteException;

	void logMessage(int type, String message) throws RemoteException;

}
