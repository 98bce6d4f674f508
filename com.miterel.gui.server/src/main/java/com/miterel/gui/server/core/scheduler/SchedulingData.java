/*
 * Holds a schedule as a remote, XStream-serialized bean: start and end dates, a maximum repeat
 * count, an interval, a repeat period, mode bits and the task to run. The task and date setters
 * pass each value through MiteRelServerImpl.getTrueObject before storing it. getFiringDates parses
 * a Quartz cron expression, taken from getCronExpr or from the caller. It then lists up to count
 * firing times after startDate, cut off at endDate when the end mode bit is set.
 */
package com.miterel.gui.server.core.scheduler;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.impl.MiteRelServerImpl;
import com.miterel.gui.server.core.impl.ZUnicastRemoteObject;

import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.quartz.CronExpression;

public abstract class SchedulingData extends ZUnicastRemoteObject implements ISchedulingData {

	private static final long serialVersionUID = -2412999980115432662L;

	@XStreamAlias("startDate")
	private IMyDate startDate;

	@XStreamAlias("endDate")
	private IMyDate endDate;

	/**
	 * Starts at -1 and is only stored and returned here; no method in this class limits firings by
	 * it.
	 */
	@XStreamAlias("maxRepeat")
	private int maxRepeateCount = -1;

	@XStreamAlias("taskm")
	private ITask task;

	@XStreamAlias("repeatInterval")
	private long repeatInterval;

	@XStreamAlias("repeatAfter")
	private long repeatAfter;

	@XStreamAlias("mode")
	private int mode;

	public SchedulingData() throws RemoteException {
		super();
	}

	public ITask getTask() {
		return task;
	}

	public void setTask(ITask task) {
		this.task = MiteRelServerImpl.getTrueObject(ITask.class, task);
	}

	@Override
	public int getMaxRepeatCount() throws RemoteException {
		return maxRepeateCount;
	}

	public void setMaxRepeateCount(int maxRepeate) {
		this.maxRepeateCount = maxRepeate;
	}

	@Override
	public IMyDate getStartDate() {
		return startDate;
	}

	public void setStartDate(IMyDate date) {
		this.startDate = MiteRelServerImpl.getTrueObject(IMyDate.class, date);
	}

	@Override
	public IMyDate getEndDate() {
		return endDate;
	}

	public void setEndDate(IMyDate date) {
		this.endDate = MiteRelServerImpl.getTrueObject(IMyDate.class, date);
	}

	@Override
	public long getRepeatInterval() {
		return this.repeatInterval;
	}

	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	@Override
	public long getRepeatEvery() {
		return this.repeatAfter;
	}

	public void setRepeatEvery(long repeatEvery) {
		this.repeatAfter = repeatEvery;
	}

	@Override
	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public Date[] getFiringDates(int count) throws RemoteException {
		return getFiringDates(count, getCronExpr());
	}

	/**
	 * startDate and endDate must both be non-null, since both are dereferenced before the loop.
	 */
	public Date[] getFiringDates(int count, String cronExpr) throws RemoteException {
		List<Date> scheduledDates = new ArrayList<Date>();
		CronExpression cexpr;
		try {
			cexpr = new CronExpression(cronExpr);
		} catch (ParseException e) {
			// An expression that does not parse gives an empty array instead of an exception.
			return new Date[0];
		}
		// getNextValidTimeAfter returns a time strictly after its argument, so a firing exactly at
		// the start time is not listed.
		Date nextDate = cexpr.getNextValidTimeAfter(startDate.toDate());
		Date endDateValue = null;
		// the end date only limits the firings when mode bit 0 is set
		if (endDate.isValid() && (mode & MODE_ENABLED_END) != 0) {
			endDateValue = endDate.toDate();
		}
		// Stops after count dates, when Quartz has no later time (null), or when the next date is
		// after the end date; a date equal to the end date is still included. Example: hourly at
		// minute 0, start 10:30, end 13:00, count 5 gives 11:00, 12:00 and 13:00.
		for (int i = 0; i < count && nextDate != null
				&& (endDateValue == null || !nextDate.after(endDateValue)); ++i, nextDate = cexpr
				.getNextValidTimeAfter(nextDate)) {
			scheduledDates.add(nextDate);
		}
		return ArrayHelper.toArray(scheduledDates, Date.class);
	}

}
