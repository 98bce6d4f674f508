package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IObjectFactory extends Remote {
	IMyDate createDate(int day, int month, int year) throws RemoteException;
	IMyDate createDate(int day, int month, int year, int hours, int minutes, int seconds) throws RemoteException;
	ISDDaily createDailyData() throws RemoteException;
	ISDWeekly createWeeklyData() throws RemoteException;
	ISDMonthly createMonthlyData() throws RemoteException;
	ISDOneTime createOneTimeOnly() throws RemoteException;
	ISDCron createCronData() throws RemoteException;
	IAgentTask createAgentTask() throws RemoteException;
	IFTPPublisher createFTPPublisher() throws RemoteException;
	IGroup createFolder(String name) throws RemoteException;
}
