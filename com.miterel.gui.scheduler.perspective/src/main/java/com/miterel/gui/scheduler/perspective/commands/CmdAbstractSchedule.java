/*
 * Extends the agent-task command with a start moment and an end moment, each held as six integer
 * fields that setters fill in a date half and a time half. fillDefaults builds both dates through
 * the server's factory and adds them after the mode and repeat values the parent fills. Subclasses
 * call it once on their scheduling data before submitting it.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public abstract class CmdAbstractSchedule extends CmdAgentTask{
	
	/**
	 * Every date and time component starts at -1, so any half never set reaches the factory and
	 * the date setters as -1.
	 */
	protected int startYear = -1;
	protected int startMonth = -1;
	protected int startDay = -1;
	protected int startHours = -1;
	protected int startMinutes = -1;
	protected int startSeconds = -1;
	
	
	protected int endYear = -1;
	protected int endMonth = -1;
	protected int endDay = -1;
	protected int endHours = -1;
	protected int endMinutes = -1;
	protected int endSeconds = -1;
	
	protected CmdAbstractSchedule(IMiteRelServer server, IGroup group, String label) {
		super(server, group, label);
	}
	
	
	public void setStartDate(int startYear, int startMonth, int startDay) {
		this.startYear = startYear;
		this.startMonth = startMonth;
		this.startDay = startDay;
	}
	
	
	public void setStartTime(int startHours, int startMinutes, int startSeconds) {
		this.startHours = startHours;
		this.startMinutes = startMinutes;
		this.startSeconds = startSeconds;
	}
	
		
	public void setEndDate(int endYear, int endMonth, int endDay) {
		this.endYear = endYear;
		this.endMonth = endMonth;
		this.endDay = endDay;
	}
	
	public void setEndTime(int endHours, int endMinutes, int endSeconds) {
		this.endHours = endHours;
		this.endMinutes = endMinutes;
		this.endSeconds = endSeconds;
	}
	
	
	
	
	protected IMyDate createStartDate() throws RemoteException {
		// The factory takes the time in seconds, minutes, hours order, and day, month and year are
		// set afterwards on the returned date; e.g. setStartTime(14, 30, 0) leads to createDate(0,
		// 30, 14).
		IMyDate date = server.getFactory().createDate(startSeconds, startMinutes, startHours);
		date.setDay(startDay);
		date.setMonth(startMonth);
		date.setYear(startYear);
		return date;
	}
	
	protected IMyDate creatEndDate() throws RemoteException {
		IMyDate date = server.getFactory().createDate(endSeconds, endMinutes, endHours);
		date.setDay(endDay);
		date.setMonth(endMonth);
		date.setYear(endYear);
		return date;
	}
	
	protected void methodFailed(RemoteException e) {
		// TODO some general mecahnism?
		e.printStackTrace();		
	}
	
	protected void fillDefaults(ISchedulingData schedulingData) throws RemoteException {
		// The parent's mode and repeat values go in first, then the two dates, each a new object
		// from the factory on every call.
		super.fillDefaults(schedulingData);
		schedulingData.setStartDate(createStartDate());
		schedulingData.setEndDate(creatEndDate());		
	};
	
	

}
