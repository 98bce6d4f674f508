/*
 * Quartz job that runs one agent task each time its trigger fires. It reads the task id from the
 * merged job data map and marks that task as running on the server singleton. It then looks the
 * task up in the configuration and starts it, clearing the running mark in a finally block.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.server.core.ifaces.IAgentTask;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class AgentJob implements Job {
  private static Log log = LogFactory.getLog(AgentJob.class);

  /**
   * Keys into the job data map. Only TASK_ID is read by execute.
   */
  public static final String MAX_REPEAT_COUNT = "repeat_count";
  public static final String TASK_ID = "task_id";
  public static final String ENABLE_MAX_REPEAT = "enable_max_repeat";
  public static final String LIMIT_MAX_EXECUTION = "limit_max_execution";
  public static final String REPEAT_EVERY = "repeat_every";
  public static final String REPEAT_INTERVAL = "repeat_interval";

  @Override
  public void execute(JobExecutionContext context) throws JobExecutionException {
    MiteRelServerImpl server = MiteRelServerImpl.getInstance();
    JobDataMap dataMap = context.getMergedJobDataMap();
    String taskId = dataMap.getString(TASK_ID);

    // If setTaskRunning reports false, the job returns before the try block, so the finally that
    // clears the mark is not reached for this run.
    boolean isTaskActive = server.setTaskRunning(taskId, true);

    if (!isTaskActive) {
      return;
    }

    try {

      IAgentTask task = server.getConfiguration().findTaskById(taskId);

      // An unknown id fails here through Assert, and the finally block still resets the running
      // mark.
      Assert.isNotNull(task, "Task is not found: " + taskId);

      server.startTask(MiteRelServerImpl.getTrueObject(AgentTaskImp.class,
          task));

    } finally {
      server.setTaskRunning(taskId, false);
    }
  }

}
