/*
 * Remote, serializable callback that receives the configuration object each time a change to it is
 * reported.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IConfigurationChangeListener extends Remote, Serializable {
	void configurationChanged(IConfiguration configuration) throws RemoteException;
}
