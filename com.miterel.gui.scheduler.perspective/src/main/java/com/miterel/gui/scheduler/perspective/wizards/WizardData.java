/*
 * Holds the settings a scheduling wizard gathers: the recurrence kind, start and end times, repeat
 * settings for each kind, a cron expression, and the project and agent for the task. calcNextPage
 * reads nextPageID and returns one of the five stored pages. Both the pages and the key must be
 * set before it is called.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.core.engine.Project;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.wizard.MyWizardData;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.IWizardPage;

public class WizardData extends MyWizardData {
  public static final String ONE_TIME = "one_time";
  public static final String DAILY = "daily";
  public static final String WEEKLY = "weekly";
  public static final String MONTHLY = "monthly";
  /**
   * Starts empty, so calcNextPage returns null until one of the kind constants is stored here.
   */
  String nextPageID = "";

  IWizardPage oneTimePage;
  IWizardPage dailyPage;
  IWizardPage weeklyPage;
  IWizardPage monthlyPage;
  IWizardPage cronPage;
  public static final String CRON = "cron";
  IMiteRelServer server;
  IGroup group;

  int fireSeconds;
  int fireMinutes;
  int fireHours;

  int startYear;
  int startMonth;
  int startDay;
  int startHours;
  int startMinutes;
  int startSeconds;
  
  int endYear;
  int endMonth;
  int endDay;
  int endHours;
  int endMinutes;
  int endSeconds;

  int dailyRepeat = 1;

  int weekylRepeat = 1;
  /**
   * Starts as 0x7F, with the seven lowest bits set.
   */
  int weeklyDaysOfWeek = 0x7F;

  int monthlyMode = 0;
  int monthlyDay = 1;
  
  int monthlyRank = 1;
  
  int monthlyMonthsOfYear;
  int monthlyDayOfWeek = 1;

  String cronExpr = "";
  String projectFile;
  String projectId;
  String agentName;
  String agentId;
  int taskMode = IAgentTask.MODE_FILE;
  Project project;
  boolean specEndDate;
  int mode;
  long repeatEvery;
  long repeatFor;
  int maxRepeatCount;
  
  /**
   * Compares nextPageID against each kind constant using null-tolerant StringUtils.equals. For
   * example, "weekly" yields weeklyPage, while a null or unmatched key yields null.
   */
  public IWizardPage calcNextPage() {
    if( StringUtils.equals( nextPageID, ONE_TIME ) ) return oneTimePage;
    if( StringUtils.equals( nextPageID, DAILY ) ) return dailyPage;
    if( StringUtils.equals( nextPageID, WEEKLY ) ) return weeklyPage;
    if( StringUtils.equals( nextPageID, MONTHLY ) ) return monthlyPage;
    if( StringUtils.equals( nextPageID, CRON ) ) return cronPage;
    return null;
  }
}
