/*
 * Remote lookup that returns the string value for a named parameter.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IAgentParamProvider extends Remote {

	String getValue(String name) throws RemoteException;

}
