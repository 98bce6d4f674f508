/*
 * Remote factory that builds server-side objects: dates, each kind of scheduling data, agent
 * tasks, FTP publishers and folders.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IObjectFactory extends Remote {
	/**
	 * The arguments run from seconds up to hours. This form sets only a time of day, and the
	 * six-argument form below adds day, month and year in that order.
	 */
	IMyDate createDate(int seconds, int minutes, int hours) throws RemoteException;
	IMyDate createDate(int seconds, int minutes, int hours, int day, int month, int year) throws RemoteException;
	ISDDaily createDailyData() throws RemoteException;
	ISDWeekly createWeeklyData() throws RemoteException;
	ISDMonthly createMonthlyData() throws RemoteException;
	ISDOneTime createOneTimeOnly() throws RemoteException;
	ISDCron createCronData() throws RemoteException;
	IAgentTask createAgentTask() throws RemoteException;
	IFTPPublisher createFTPPublisher() throws RemoteException;
	IGroup createFolder(String name) throws RemoteException;
}
