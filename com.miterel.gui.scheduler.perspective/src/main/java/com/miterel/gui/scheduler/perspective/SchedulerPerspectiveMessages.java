/*
 * Holds fixed English title and description texts for the five schedule choices (daily, weekly,
 * monthly, one-time and cron) on a schedule wizard's method-selection page.
 */
package com.miterel.gui.scheduler.perspective;

public class SchedulerPerspectiveMessages {

	// Daily schedule
	public static final String ScheduleWizard_selectMethodPage_dailyTitle = "Daily";
	/**
	 * Each schedule choice has a title constant and a description constant that share the same
	 * name prefix.
	 */
	public static final String ScheduleWizard_selectMethodPage_dailyDescription = "Run the task daily. It is possible to specify the working / weekend.";

	// Weekly schedule
	public static final String ScheduleWizard_selectMethodPage_weeklyTitle = "Weekly";
	public static final String ScheduleWizard_selectMethodPage_weeklyDescription = "Run the task every week. It is possible to specify days of the week.";

	// Monthly schedule
	public static final String ScheduleWizard_selectMethodPage_monthlyTitle = "Monthly";
	public static final String ScheduleWizard_selectMethodPage_monthlyDescription = "Run the task every month at a certain time.";
	
	// One time only schedule
	public static final String ScheduleWizard_selectMethodPage_oneTimeTitle = "One Time Only";
	/**
	 * These are compile-time string constants, so the compiler inlines the text into the classes
	 * that use them.
	 */
	public static final String ScheduleWizard_selectMethodPage_oneTimeDescription = "Run once at specified time.";
	
	// Cron schedule
	public static final String ScheduleWizard_selectMethodPage_cronTitle = "Use Cron";
	public static final String ScheduleWizard_selectMethodPage_cronDescription = "Use CRON expressions to planning tasks.";
	
}
