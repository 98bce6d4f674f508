/*
 * Builds a JFace wizard that gathers scheduling settings into one shared WizardData object and
 * turns them into a scheduling command. The constructor reads the selected server and group, sets
 * defaults, and creates the five recurrence pages, which all hold that same data object. It then
 * adds either the method-selection page followed by every recurrence page, or, when a page ID is
 * given, only the single page that calcNextPage returns. buildCommands later reads the same
 * WizardData: it picks a command class from nextPageID, adds start, end, fire-time and agent-task
 * settings according to the command's type, and hands the command to addCommand.
 */
package com.miterel.gui.scheduler.perspective.wizards;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.ImageResource;
import com.miterel.gui.scheduler.perspective.commands.CmdAbstractSchedule;
import com.miterel.gui.scheduler.perspective.commands.CmdAbstractScheduleWithFire;
import com.miterel.gui.scheduler.perspective.commands.CmdAgentTask;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleCron;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleDaily;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleMonthly;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleOneTime;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleWeekly;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.wizard.MyWizard;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.wizard.IWizardPage;

public class Wiz_ScheduleTask extends MyWizard {

  private WizardData wizardData;

  /**
   * Passing null makes the wizard show the method-selection page and all five recurrence pages.
   */
  public Wiz_ScheduleTask() {
    this(null);
  }

  public Wiz_ScheduleTask(String nextPageID) {
    setDialogSettings(Activator.getDefault().getDialogSettings() );
    setWindowTitle( "Schedule Task" );
    setDefaultPageImageDescriptor( ImageResource.getImageDescriptor( "WIZ_SCHEDULE_TASK" ) );
    // Because page stays null, every recurrence page below receives null as its second argument.
    IWizardPage page = null;
    wizardData = new WizardData();
    // 127 is 2^7 - 1, so the seven lowest bits of the weekday mask are set.
    wizardData.weeklyDaysOfWeek = 127; // All days of week..
    wizardData.monthlyMonthsOfYear = ISchedulingData.ALL_MONTHS; 
    wizardData.nextPageID = nextPageID;
    // With no selected server, wizardData.server is null; a null group is resolved later in
    // buildCommands.
    ServerInfo server = Activator.getServerSevice().getSelectedServer();
    wizardData.server = server == null? null: server.getSrv();
    wizardData.group = Activator.getServerSevice().getSelectedGroup();
    
    wizardData.dailyPage = new WP_SPDaily( wizardData, page );
    wizardData.weeklyPage = new WP_SPWeekly( wizardData, page );
    wizardData.monthlyPage = new WP_SPMonthly( wizardData, page );
    wizardData.oneTimePage = new WP_SPOneTime( wizardData, page );
    wizardData.cronPage = new WP_SPUseCron( wizardData, page );
    
    addPage( new WP_SelectProjectAndAgent( wizardData ) );
    if( nextPageID == null ) {
      addPage( new WP_SelectMethod( wizardData ) );
      addPage( wizardData.oneTimePage );
      addPage( wizardData.dailyPage );
      addPage( wizardData.weeklyPage );
      addPage( wizardData.monthlyPage );
      addPage( wizardData.cronPage );
    }
    else {
      // With a page ID, only one recurrence page follows the project and agent page.
      addPage( wizardData.calcNextPage() );
    }
  }

  protected void buildCommands() {
    CmdAbstractSchedule cmd = null;
    IGroup igroup;
    try {
      // When no group was selected, the server's configured scheduler group is fetched with a
      // remote call; a RemoteException is reported and no command is added.
      igroup = wizardData.group == null? wizardData.server.getConfiguration().getSchedulerGroup(): wizardData.group;
      Assert.isNotNull( igroup );
    }
    catch( RemoteException e ) {
      Activator.getServerSevice().failedToExecuteServerMethod( e, wizardData.server );
      return;
    }
    
    // Matching ignores case; if nextPageID is null or matches none of the five IDs, cmd stays null
    // and nothing is added.
    if( StringUtils.equalsIgnoreCase( wizardData.nextPageID, WizardData.DAILY ) ) {
      CmdSchduleDaily cmd2 = new CmdSchduleDaily( wizardData.server, igroup );
      cmd2.setRepeat( wizardData.dailyRepeat );
      cmd = cmd2;
    }
    else if( StringUtils.equalsIgnoreCase( wizardData.nextPageID, WizardData.WEEKLY ) ) {
      CmdSchduleWeekly cmd2 = new CmdSchduleWeekly( wizardData.server, igroup );
      cmd2.setRepeatWeekly( wizardData.weekylRepeat );
      cmd2.setDaysOfWeek( wizardData.weeklyDaysOfWeek );
      cmd = cmd2;
    }
    else if( StringUtils.equalsIgnoreCase( wizardData.nextPageID, WizardData.MONTHLY ) ) {
      CmdSchduleMonthly cmd2 = new CmdSchduleMonthly( wizardData.server, igroup );
      cmd2.setMonthlyMode( wizardData.monthlyMode );
      cmd2.setDay( wizardData.monthlyDay );
      cmd2.setRank( wizardData.monthlyRank );
      cmd2.setMonthsOfYear( wizardData.monthlyMonthsOfYear );
      cmd2.setDayOfWeek( wizardData.monthlyDayOfWeek );
      cmd = cmd2;
    }
    else if( StringUtils.equalsIgnoreCase( wizardData.nextPageID, WizardData.ONE_TIME ) ) {
      cmd = new CmdSchduleOneTime( wizardData.server, igroup );
    }
    else if( StringUtils.equalsIgnoreCase( wizardData.nextPageID, WizardData.CRON ) ) {
      CmdSchduleCron cmd2 = new CmdSchduleCron( wizardData.server, igroup );
      cmd2.setCronExpr( wizardData.cronExpr );
      cmd = cmd2;
    }
    // A local copy lets the end flag be ORed in without changing wizardData.mode, for example mode
    // 0 becomes MODE_ENABLED_END when an end date is set.
    int mode = wizardData.mode;
    // Each instanceof test is false for a null cmd, so a null command skips every setter block.
    if( cmd instanceof CmdAbstractSchedule ) {
      CmdAbstractSchedule cmd2 = (CmdAbstractSchedule)cmd;
      cmd2.setStartDate( wizardData.startYear, wizardData.startMonth, wizardData.startDay );
      cmd2.setStartTime( wizardData.startHours, wizardData.startMinutes, wizardData.startSeconds );
      if( wizardData.specEndDate ) {
        cmd2.setEndDate( wizardData.endYear, wizardData.endMonth, wizardData.endDay );
        cmd2.setEndTime( wizardData.endHours, wizardData.endMinutes, wizardData.endSeconds );
        mode |= ISchedulingData.MODE_ENABLED_END;
      }
    }
    // The fire time is passed as seconds, minutes, hours, the reverse of the setStartTime order
    // above.
    if( cmd instanceof CmdAbstractScheduleWithFire ) {
      ((CmdAbstractScheduleWithFire) cmd).setFireAtTime( wizardData.fireSeconds, wizardData.fireMinutes, wizardData.fireHours );
    }
    if( cmd instanceof CmdAgentTask ) {
      CmdAgentTask cmd2 = (CmdAgentTask) cmd;
      cmd2.setProjectFileName( wizardData.projectFile );
      cmd2.setProjectId( wizardData.projectId );
      cmd2.setAgentId( wizardData.agentId );
      cmd2.setAgentName( wizardData.agentName );
      cmd2.setTaskMode( wizardData.taskMode );
      // Uses the local mode, so this must run after the end-date block has had a chance to add
      // MODE_ENABLED_END.
      cmd2.setDataMode( mode );
      cmd2.setMaxRepeateCount( wizardData.maxRepeatCount );
      cmd2.setRepeaEvery( wizardData.repeatEvery );
      cmd2.setRepeatInterval( wizardData.repeatFor );
    }
    if( cmd != null ) addCommand( cmd );
  }

}
