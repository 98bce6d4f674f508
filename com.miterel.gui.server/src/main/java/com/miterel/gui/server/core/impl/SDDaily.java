/*
 * Scheduling data for a task that fires at a fixed time of day every N days, built from the
 * inherited fire time and the repeat count.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ZiggyToStringBuilder;
import com.miterel.gui.server.core.ifaces.ISDDaily;

import java.rmi.RemoteException;
import java.text.MessageFormat;

@XStreamAlias("SDDaily")
public class SDDaily extends SchedulingDataWithFireAt implements ISDDaily {

	private static final long serialVersionUID = -9176071827103199351L;

	public SDDaily() throws RemoteException {
	}

	@XStreamAlias("dayRepeat")
	private int day;

	public void setRepeatDay(int day) {
		this.day = day;
	}

	public int getRepeatDay() {
		return day;
	}

	@Override
	public String getCronExpr() throws RemoteException {
		String s = Integer.toString(getFireAt().getSeconds());
		String m = Integer.toString(getFireAt().getMinutes());
		String h = Integer.toString(getFireAt().getHours());
		String interval = Integer.toString(getRepeatDay());
		// Example: fire time 08:30:05 with repeatDay 2 gives "5 30 8 /2 * ? *". Day-of-week is "?"
		// because Quartz wants one of the two day fields left unspecified.
		return MessageFormat.format("{0} {1} {2} /{3} * ? *", s, m, h,
				interval);
	}

	public String toString() {
		return ZiggyToStringBuilder.reflectionToString(this);
	}

}
