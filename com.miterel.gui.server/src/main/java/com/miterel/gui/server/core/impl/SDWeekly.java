/*
 * Scheduling data for a task that fires at the inherited time of day on chosen weekdays. The
 * weekdays come from a bit mask tested against SchedulerUtils.days flags.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ZiggyToStringBuilder;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.utils.SchedulerUtils;

import java.rmi.RemoteException;
import java.text.MessageFormat;

@XStreamAlias("SDWeekly")
public class SDWeekly extends SchedulingDataWithFireAt implements ISDWeekly {

	private static final long serialVersionUID = -2100956238286158597L;

	public SDWeekly() throws RemoteException {
	}

	@XStreamAlias("weekRepeat")
	private int week = 1;

	@XStreamAlias("daysOfWeek")
	private int daysOfWeek = 0;

	public String getCronExpr() throws RemoteException {
		StringBuilder days = new StringBuilder();
		if (daysOfWeek == 0) {
			// With no day chosen (mask zero), the expression fires every day.
			days.append("*");
		} else {
			for (int i = 0; i < SchedulerUtils.days.length; i++) {
				if ((SchedulerUtils.days[i].getFlag() & daysOfWeek) != 0) {
					if (!days.toString().isEmpty()) {
						days.append(",");
					}
					// Day numbers are positions in SchedulerUtils.days plus one, so entries 0 and
					// 6 give "1,7".
					days.append(i + 1);
				}
			}

		}

		// Day-of-month is "?" because the days sit in day-of-week. For example, 18:00:00 with
		// entries 1 and 3 gives "0 0 18 ? * 2,4 *".
		return MessageFormat.format("{0} {1} {2} ? * {3} *",
				getFireAt().getSeconds(), getFireAt().getMinutes(),
				getFireAt().getHours(), days.toString());
	}

	public String toString() {
		return ZiggyToStringBuilder.reflectionToString(this);
	}

	public void setRepeatWeek(int week) throws RemoteException {
		this.week = week;
	}

	public int getRepeatWeek() throws RemoteException {
		return week;
	}

	public int getDaysOfWeek() {
		return daysOfWeek;
	}

	public void setDaysOfWeek(int daysOfWeek) {
		this.daysOfWeek = daysOfWeek;
	}

}
