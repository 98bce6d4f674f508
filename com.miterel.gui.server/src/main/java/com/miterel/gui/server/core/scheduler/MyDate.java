/*
 * Holds one date-time as six separate int fields, each -1 until set, exported as a remote object
 * and serialized by XStream as a "DateTime" element with short child names. toDate builds a
 * java.util.Date only once every field is set; otherwise it returns null.
 */
package com.miterel.gui.server.core.scheduler;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.impl.ZUnicastRemoteObject;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

@XStreamAlias("DateTime")
public class MyDate extends ZUnicastRemoteObject implements IMyDate {

	private static final long serialVersionUID = 313600117564297961L;

	/**
	 * -1 marks a field as unset, and isValid checks every field against that value.
	 */
	@XStreamAlias("day")
	private int day = -1;

	@XStreamAlias("month")
	private int month = -1;
	
	@XStreamAlias("year")
	private int year = -1;
	
	@XStreamAlias("hour")
	private int hour = -1;

	@XStreamAlias("min")
	private int minute = -1;

	@XStreamAlias("sec")
	private int second = -1;

	public MyDate() throws RemoteException {
		super();
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	@Override
	public int getHours() {
		return hour;
	}

	public void setHours(int hours) {
		this.hour = hours;
	}

	@Override
	public int getMinutes() {
		return minute;
	}

	public void setMinutes(int minutes) {
		this.minute = minutes;
	}

	@Override
	public int getSeconds() {
		return second;
	}

	public void setSeconds(int seconds) {
		this.second = seconds;
	}

	@Override
	public Date toDate() throws RemoteException {
		// Returns null rather than a partial date when any field is still -1.
		if (!isValid()) {
			return null;
		}
		// The Calendar starts at the current time in the default time zone. set overwrites only
		// year through second, so the milliseconds of the current time stay in the result. month
		// goes in as Calendar's zero-based month, for example 0 for January.
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day, hour, minute, second);
		return calendar.getTime();
	}

	@Override
	public boolean isValid() {
		// Zero counts as set: only the -1 value makes a field missing, so day 0 passes this check.
		return this.day != -1 && this.month != -1 && this.year != -1 && this.hour != -1 && this.minute != -1 && this.second != -1;
	}

}
