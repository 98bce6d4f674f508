/*
 * Scheduling data for a monthly task, building a Quartz cron expression from the inherited fire
 * time, a bit mask of months and one of two day rules. The rules are a fixed day of the month or a
 * ranked weekday. monthlyMode picks the rule, and only that rule's fields reach the expression.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.utils.SchedulerUtils;

import java.rmi.RemoteException;
import java.text.MessageFormat;

@XStreamAlias("SDMonthly")
public class SDMonthly extends SchedulingDataWithFireAt implements ISDMonthly {

	private static final long serialVersionUID = -5005844915352103093L;

	public SDMonthly() throws RemoteException {
	}

	@XStreamAlias("monthlyModde")
	private int monthlyMode = 0;

	@XStreamAlias("monthsOfYear")
	private int monthsOfYear = ALL_MONTHS;

	@XStreamAlias("day")
	private int day = 1;

	@XStreamAlias("rank")
	private int rank = 1;

	@XStreamAlias("dayOfWeek")
	private int dayOfWeek = 0;

	public String getCronExpr() throws RemoteException {
		StringBuilder mons = new StringBuilder();
		// An empty mask becomes every month, "1/1", rather than an empty field.
		if (monthsOfYear == 0) {
			mons.append("1/1");
		} else {
			for (int i = 0; i < SchedulerUtils.months.length; i++) {
				if ((SchedulerUtils.months[i].getFlag() & monthsOfYear) != 0) {
					if (!mons.toString().isEmpty()) {
						mons.append(",");
					}
					// Month numbers are 1-based positions in SchedulerUtils.months, so if entries
					// 0 and 2 have their flags set, the field is "1,3".
					mons.append(i + 1);
				}
			}

		}
		IMyDate fireAt = getFireAt();
		String s = Integer.toString(fireAt.getSeconds());
		String m = Integer.toString(fireAt.getMinutes());
		String h = Integer.toString(fireAt.getHours());
		String result;
		if (monthlyMode == MODE_SELECT_RANK) {
			// case 1st Mon of month

			String monRank;
			try {
				String rankName = SchedulerUtils.rankToString(rank).getShortName().toUpperCase();
				// Quartz writes the last weekday of a month as "MONL", the others as "MON#2"
				monRank = SchedulerUtils.dayOfWeekToString(dayOfWeek).getShortName().toUpperCase()
						+ ("L".equals(rankName) ? "" : "#") + rankName;
			} catch (Throwable t) {
				// Any Throwable while building the weekday token leaves "*" in the day-of-week
				// field.
				monRank = "*";
			}
			// Day-of-month is "?" here because the day comes from the weekday token in
			// day-of-week.
			result = MessageFormat.format("{0} {1} {2} ? {3} {4} *", s, m, h,
					mons.toString(), monRank);
		} else {
			// Fixed-day rule: day 15 with an empty month mask gives "s m h 15 1/1 ? *".
			result = MessageFormat.format("{0} {1} {2} {3} {4} ? *", s, m, h,
					Integer.valueOf(day), mons.toString());
		}
		return result;
	}

	public void setMonthsOfYear(int monthsOfYear) {
		this.monthsOfYear = monthsOfYear;
	}

	public int getMonthsOfYear() {
		return monthsOfYear;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getDay() {
		return day;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setDayOfWeek(int dayOfWeek) throws RemoteException {
		this.dayOfWeek = dayOfWeek;
	}

	public int getDayOfWeek() throws RemoteException {
		return dayOfWeek;
	}

	public int getMonthlyMode() {
		return monthlyMode;
	}

	public void setMonthlyMode(int monthlyMode) {
		this.monthlyMode = monthlyMode;
	}

}
