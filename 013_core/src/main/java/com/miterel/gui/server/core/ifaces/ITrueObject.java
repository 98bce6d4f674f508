package com.miterel.gui.server.core.ifaces;

import java.rmi.RemoteException;

public interface ITrueObject {
	Long getId() throws RemoteException;
}
