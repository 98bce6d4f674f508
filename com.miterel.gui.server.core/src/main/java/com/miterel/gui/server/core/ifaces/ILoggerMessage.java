/*
 * Single log entry holding a type code, its text and a timestamp.
 */
package com.miterel.gui.server.core.ifaces;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface ILoggerMessage extends Remote, Serializable {
	/**
	 * getType is meant to return one of these three codes: 0, 1 or 2.
	 */
	public static final int INFO = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;
	
	public int getType() throws RemoteException;
	public String getMessage() throws RemoteException;
	public Date getDate() throws RemoteException;
}
