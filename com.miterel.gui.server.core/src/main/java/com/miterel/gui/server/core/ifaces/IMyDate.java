/*
 * Remote date and time value kept as separate day, month, year, hours, minutes and seconds fields.
 * Each field has its own getter and setter, and the value can be converted to a java.util.Date.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface IMyDate extends Remote, ITrueObject {

	int getDay() throws RemoteException;

	void setDay(int day) throws RemoteException;

	int getMonth() throws RemoteException;

	void setMonth(int month) throws RemoteException;

	int getYear() throws RemoteException;

	void setYear(int year) throws RemoteException;

	int getHours() throws RemoteException;

	void setHours(int hours) throws RemoteException;

	int getMinutes() throws RemoteException;

	void setMinutes(int minutes) throws RemoteException;

	int getSeconds() throws RemoteException;

	void setSeconds(int seconds) throws RemoteException;

	Date toDate() throws RemoteException;
	
	/**
	 * Reports whether the current field values form a valid date.
	 */
	boolean isValid() throws RemoteException;
}
