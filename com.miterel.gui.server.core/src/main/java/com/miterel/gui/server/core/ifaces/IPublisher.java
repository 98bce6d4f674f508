/*
 * Publishes task output from arrays of data files and file folders, and returns a preview string.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IPublisher extends Remote, ITrueObject {

	void publish(String[] dataFiles, String[] filesFolders) throws RemoteException;

	public String getPreview() throws RemoteException;
}
