/*
 * Mutable, package-visible holder for a scheduling wizard's settings, kept alongside the agent
 * task editor passed in at construction: start and end date and time, repeat limits, daily,
 * weekly, monthly and cron choices, and task, agent and project details.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Lists;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.server.core.ifaces.ISchedulingData;

import java.util.List;

public class WizardData {
	public WizardData(AgentTaskEditor agentTaskEditor) {
		this.agentTaskEditor = agentTaskEditor;
	}

	/**
	 * Every start and end date and time component defaults to -1, below any valid calendar value.
	 */
	int startYear = -1;
	int startMonth = -1;
	int startDay = -1;

	int startHours = -1;
	int startMinutes = -1;
	int startSeconds = -1;

	int endYear = -1;
	int endMonth = -1;
	int endDay = -1;

	int endHours = -1;
	int endMinutes = -1;
	int endSeconds = -1;

	int repeatMaxCount = 0;
	/**
	 * Durations are in milliseconds: 60*60*1000 is 3,600,000 (one hour), and repeatEvery's
	 * 30*60*1000 is 1,800,000 (30 minutes).
	 */
	long repeatFor = 60 * 60 * 1000;
	long repeatEvery = 30 * 60 * 1000;

	int fireSeconds;
	int fireMinutes;
	int fireHours;

	int mode = 0;

	int dailyRepaet = 1;

	String cronExpression = "";

	int weeklyRepeat = 1;
	/**
	 * 0x007f sets the low seven bits of the mask.
	 */
	int weeklyDaysOfWeek = 0x007f;

	int monthlyDay = 1;
	int monthlyMonthsOfYear = ISchedulingData.ALL_MONTHS;

	int monthlyRank = 1;
	int monthlyDayOfWeek = 1;
	int monthlyMode = 0;

	AgentTaskEditor agentTaskEditor;
	IMiteRelServer server;
	IAgentTask agentTask;

	String type;
	/**
	 * Both section lists start empty rather than null, so sections can be added without a null
	 * check.
	 */
	List<IPublisherSection> publisherSections = Lists.newArrayList();
	List<INotifierSection> notifySections = Lists.newArrayList();

	String taskId;
	String taskName;
	String agentName;
	String agentId;

	String projectFileName;
	String projectId;
	int projectMode;

}
