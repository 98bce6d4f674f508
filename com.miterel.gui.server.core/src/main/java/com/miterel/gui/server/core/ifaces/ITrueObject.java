/*
 * Root remote contract that gives every configuration object a Long id.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ITrueObject extends Remote {
	Long getId() throws RemoteException;
}
