package com.miterel.gui.server.core.impl;

import static org.junit.jupiter.api.Assertions.*;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.quartz.CronExpression;

import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;

/**
 * The cron expression each schedule kind gives Quartz, and the firing-date previews.
 */
public class SchedulingRulesTest {

	private final ObjectFactoryImp factory;

	public SchedulingRulesTest() throws RemoteException {
		factory = new ObjectFactoryImp(null);
	}

	private <T extends ISchedulingData> T fireAt(T data) throws RemoteException {
		((ISchedulingDataWithFire) data).setFireAt(factory.createDate(15, 30, 10));
		data.setStartDate(factory.createDate(0, 0, 0, 1, 0, 2030));
		data.setEndDate(factory.createDate(0, 0, 0, 1, 1, 2030));
		assertTrue(CronExpression.isValidExpression(data.getCronExpr()), data.getCronExpr());
		return data;
	}

	@Test
	public void cronPerKind() throws RemoteException {
		SDDaily daily = (SDDaily) factory.createDailyData();
		daily.setRepeatDay(3);
		assertEquals("15 30 10 /3 * ? *", fireAt(daily).getCronExpr());

		SDWeekly weekly = (SDWeekly) factory.createWeeklyData();
		assertEquals("15 30 10 ? * * *", fireAt(weekly).getCronExpr());
		weekly.setDaysOfWeek(2 | 32);
		assertEquals("15 30 10 ? * 2,6 *", weekly.getCronExpr());

		SDMonthly monthly = (SDMonthly) factory.createMonthlyData();
		monthly.setDay(15);
		monthly.setMonthsOfYear(1 | 32);
		assertEquals("15 30 10 15 1,6 ? *", fireAt(monthly).getCronExpr());
		monthly.setMonthlyMode(1);
		monthly.setDayOfWeek(4);
		monthly.setRank(2);
		assertEquals("15 30 10 ? 1,6 TUE#2 *", fireAt(monthly).getCronExpr());

		SDOneTimeOnly once = (SDOneTimeOnly) factory.createOneTimeOnly();
		assertEquals("15 30 10 1 1 ? 2030", fireAt(once).getCronExpr());
	}

	@Test
	public void lastWeekdayOfTheMonth() throws RemoteException {
		SDMonthly monthly = (SDMonthly) factory.createMonthlyData();
		monthly.setMonthlyMode(1);
		monthly.setDayOfWeek(32);
		monthly.setRank(100);
		Date first = fireAt(monthly).getFiringDates(1)[0];
		Calendar c = Calendar.getInstance();
		c.setTime(first);
		assertEquals(Calendar.FRIDAY, c.get(Calendar.DAY_OF_WEEK));
		assertEquals(25, c.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void endDateLimitsFiringsOnlyWhenSwitchedOn() throws RemoteException {
		SDDaily daily = (SDDaily) factory.createDailyData();
		daily.setRepeatDay(1);
		fireAt(daily);
		assertEquals(40, daily.getFiringDates(40).length);
		daily.setMode(1);
		assertEquals(31, daily.getFiringDates(40).length);
	}
}
