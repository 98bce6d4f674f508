/*
 * Creates, for clients over RMI, the server-side objects they fill in: dates, the daily, weekly,
 * cron, monthly and one-time scheduling data, agent tasks, FTP publishers and folders. Only tasks
 * and folders are tied to the server passed in, which they get as owner. Every other object comes
 * back freshly built with no link to it.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.IObjectFactory;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.ifaces.ISDDaily;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.ifaces.ISDOneTime;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.scheduler.MyDate;

import java.rmi.RemoteException;

public class ObjectFactoryImp extends ZUnicastRemoteObject implements
		IObjectFactory {

	private static final long serialVersionUID = 2133150150738153420L;

	/**
	 * Transient, so it is skipped when the factory is serialized. It is the owner of created tasks
	 * and folders and the source of folder configuration.
	 */
	private transient MiteRelServerImpl server;

	protected ObjectFactoryImp(MiteRelServerImpl server)
			throws RemoteException {
		this.server = server;
	}

	@Override
	public IMyDate createDate(int seconds, int minutes, int hours)
			throws RemoteException {
		// Only the time-of-day fields are set; day, month and year keep whatever MyDate's
		// constructor gives them.
		MyDate result = new MyDate();
		result.setHours(hours);
		result.setMinutes(minutes);
		result.setSeconds(seconds);
		return result;
	}

	@Override
	public IMyDate createDate(int seconds, int minutes, int hours, int day, int month, int year)
			throws RemoteException {
		MyDate result = new MyDate();
		result.setHours(hours);
		result.setMinutes(minutes);
		result.setSeconds(seconds);
		result.setDay(day);
		result.setMonth(month);
		result.setYear(year);
		return result;
	}

	@Override
	public ISDDaily createDailyData() throws RemoteException {
		return new SDDaily();
	}

	@Override
	public ISDWeekly createWeeklyData() throws RemoteException {
		return new SDWeekly();
	}

	@Override
	public ISDCron createCronData() throws RemoteException {
		return new SDCron();
	}

	@Override
	public ISDMonthly createMonthlyData() throws RemoteException {
		return new SDMonthly();
	}

	@Override
	public ISDOneTime createOneTimeOnly() throws RemoteException {
		return new SDOneTimeOnly();
	}

	@Override
	public IAgentTask createAgentTask() throws RemoteException {
		// Every task made here starts with the same name, "Task1".
		AgentTaskImp res = new AgentTaskImp("Task1");
		res.setOwner(server);
		return res;
	}

	@Override
	public IFTPPublisher createFTPPublisher() throws RemoteException {
		return new FTPPublisher();
	}

	@Override
	public IGroup createFolder(String name) throws RemoteException {
		GroupImp res = new GroupImp(name);
		// The folder gets the server's current configuration as its ConfigurationImp object,
		// resolved by getTrueObject, before its owner is set.
		res.setConfiguration(MiteRelServerImpl.getTrueObject(
				ConfigurationImp.class, server.getConfiguration()));
		res.setOwner(server);
		return res;
	}

}
