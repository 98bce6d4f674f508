/*
 * Runs tasks on a Quartz scheduler and notifies remote listeners when a task starts. scheduleTasks
 * creates and starts the scheduler, the only place it is set, so it must come before the other
 * scheduler calls. It then turns each configured scheduled task into a job with a cron trigger.
 * Scheduling, rescheduling and removal rebuild the same keys from the task id and save the
 * configuration when they succeed.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.commons.utils.ListenerList;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.ITaskActivityListener;
import com.miterel.gui.server.core.ifaces.ITaskManager;

import java.rmi.RemoteException;
import java.text.ParseException;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class TaskManagerImp extends ZUnicastRemoteObject
		implements
			ITaskManager {

	private static final long serialVersionUID = 2362476740832677033L;

	/**
	 * Keys are the task id plus a suffix, in DEFAULT_GROUP. Task id 42 gives job "42_task" and
	 * trigger "42_trigger".
	 */
	private final static String TRIGGER_SUFFIX = "_trigger";
	private final static String TASK_SUFFIX = "_task";
	private final static String DEFAULT_GROUP = "server_tasks_group";

	/**
	 * Created by the first addTaskActivityListener call; fireTaskActivityChanged treats null as no
	 * listeners.
	 */
	private ListenerList<ITaskActivityListener> listeners = null;
	private MiteRelServerImpl server;
	private Scheduler scheduler;

	public TaskManagerImp(MiteRelServerImpl server) throws RemoteException {
		this.server = server;
	}

	public synchronized void addTaskActivityListener(
			ITaskActivityListener listener) throws RemoteException {
		if (listeners == null) {
			listeners = new ListenerList<ITaskActivityListener>(
					ITaskActivityListener.class);
		}
		listeners.add(listener);
	}

	public synchronized void removeTaskActivityListener(
			ITaskActivityListener listener) throws RemoteException {
		listeners.remove(listener);
	}

	/**
	 * One event is created, on the first listener, and shared by all. A RemoteException from a
	 * listener, or from exporting the event, is dropped so the remaining listeners are still
	 * called.
	 */
	public void fireTaskActivityChanged(ITask task) {
		if (listeners != null) {
			TaskActivityEventImp ev = null;
			for (ITaskActivityListener l : listeners
					.getListeners()) {
				try {
					if (ev == null) {
						ev = new TaskActivityEventImp(task);
					}
					l.handleTaskEvent(ev);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Schedule new task
	 * 
	 */
	public void scheduleNewTask(IGroup group, ITask task,
			ISchedulingData data) throws RemoteException {
		// With no group given, the last root group of type GT_SCHEDULER is picked, since the loop
		// does not stop at the first match.
		if (group == null) {
			for (IGroup g : server.getConfiguration().getRootGroups()) {
				if (g.getType() == IGroup.GT_SCHEDULER) {
					group = g;
				}
			}
		}

		try {
			// The data is set on the AbstractTaskImp behind the task, so scheduleTask reads the
			// new data.
			AbstractTaskImp abs = MiteRelServerImpl.getTrueObject(
					AbstractTaskImp.class, task);
			abs.setSchedulingData(data);
			// the task is in its folder before its trigger can fire: the job looks it up there
			group.addItem(task);
			scheduleTask(task);
			// Saved only after Quartz accepted the job; a SchedulerException is traced and the
			// save is skipped.
			MiteRelServerImpl.getInstance().saveConfiguration();
		} catch (SchedulerException e) {
			MiteRelServerImpl.traceException(e);
		}
	}

	@Override
	public void rescheduleTask(IAgentTask task, ISchedulingData data)
			throws RemoteException {
		// The data must be on the task first, because the overload below reads it back from the
		// task.
		task.setSchedulingData(data);

		try {
			rescheduleTask(task);
			MiteRelServerImpl.getInstance().saveConfiguration();
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void fireMessage(int type, ITask task, String message)
			throws RemoteException {
	}

	// ///////////////////////////////////////////////////////////////////////////
	// here start quartz implementation
	// ///////////////////////////////////////////////////////////////////////////

	public void scheduleTasks() throws RemoteException, SchedulerException,
			ParseException {
		// The scheduler starts before jobs are added. Each task is scheduled on its own, so one
		// failure is logged and the rest still go ahead.
		SchedulerFactory schedFact = new StdSchedulerFactory();
		scheduler = schedFact.getScheduler();
		scheduler.start();
		for (ITask t : server.getConfiguration().getAllScheduledTasks()) {
			try {
				scheduleTask(t);
			} catch (Exception e) {
				log.fatal("Failed to schedule task: " + t);
				e.printStackTrace();
			}
		}
	}

	private synchronized void scheduleTask(ITask entry) throws RemoteException,
			SchedulerException {

		JobDetail jd = buildJobDetails(entry);
		log.debug("Task scheduled: " + entry.getTaskId() + TASK_SUFFIX);
		ISchedulingData sd = entry.getSchedulingData();
		// Each scheduling data subtype builds its own expression. cronSchedule throws a
		// RuntimeException for an invalid one before anything is stored.
		String cronExpr = sd.getCronExpr();
		TriggerBuilder<? extends Trigger> tb = TriggerBuilder
				.newTrigger()
				.withIdentity(entry.getTaskId() + TRIGGER_SUFFIX, DEFAULT_GROUP)
				.withSchedule(CronScheduleBuilder.cronSchedule(cronExpr))
				.forJob(entry.getTaskId() + TASK_SUFFIX, DEFAULT_GROUP);
		IMyDate startD = sd.getStartDate();
		if (startD != null && startD.isValid()) {
			tb.startAt(startD.toDate());
		}
		IMyDate endD = sd.getEndDate();
		// An end date counts only when MODE_ENABLED_END is set in the mode bits.
		if ((endD != null) && (endD.isValid()) && ((sd.getMode() & ISchedulingData.MODE_ENABLED_END) != 0)) {
			tb.endAt(endD.toDate());
		}

		Trigger trigger = tb.build();
		log.info("Task: " + entry.getName()
				+ " scheduled, cron expression: " + cronExpr);
		// scheduleJob stores job and trigger together and fails if this job key already exists, so
		// existing jobs go through rescheduleTask.
		scheduler.scheduleJob(jd, trigger);
	}

	protected CronScheduleBuilder createUnreachableCron() {
		return CronScheduleBuilder.cronSchedule("0 0 0 0 0 ? 2020");
	}

	@SuppressWarnings("unchecked")
	private synchronized void rescheduleTask(ITask entry)
			throws RemoteException, SchedulerException {

		String jobName = entry.getTaskId() + TASK_SUFFIX;

		JobDetail jd;
		ISchedulingData sd = entry.getSchedulingData();
		boolean create = false;
		// Null means Quartz holds no job for this task, for instance after removeTask dropped its
		// only trigger, so the job is built anew.
		jd = scheduler.getJobDetail(new JobKey(jobName, DEFAULT_GROUP));
		if (jd == null) {
			create = true;
			// ////////////////////////
			// create job detail's
			// ////////////////////////
			jd = buildJobDetails(entry);
		} else {
			JobDataMap data = jd.getJobDataMap();
			data.put("repeat_count", sd.getMaxRepeatCount());
			data.put("enable_max_repeat",
					(sd.getMode() & ISchedulingData.MODE_ENABLE_REPEAT) != 0);
			data.put("limit_max_execution",
					(sd.getMode() & ISchedulingData.MODE_LIMIT_MAX_EXECUTION) != 0);
			data.put("repeat_every", sd.getRepeatEvery());
			data.put("repeat_interval", sd.getRepeatInterval());
			// the scheduler gave a copy: store it back, its trigger stays
			scheduler.addJob(jd, true, true);
		}

		String cronExpr = sd.getCronExpr();
		TriggerBuilder<? extends Trigger> tb = TriggerBuilder
				.newTrigger()
				.withIdentity(entry.getTaskId() + TRIGGER_SUFFIX, DEFAULT_GROUP)
				.withSchedule(CronScheduleBuilder.cronSchedule(cronExpr))
				.forJob(entry.getTaskId() + TASK_SUFFIX, DEFAULT_GROUP);
		IMyDate startD = sd.getStartDate();
		if (startD != null && startD.isValid()) {
			tb.startAt(startD.toDate());
		}

		IMyDate endD = sd.getEndDate();
		if (endD != null && endD.isValid() && ((sd.getMode() & ISchedulingData.MODE_ENABLED_END) != 0)) {
			tb.endAt(endD.toDate());
		}

		Trigger trigger = tb.build();
		// A new job is stored with its trigger. An existing job keeps its key, and rescheduleJob
		// swaps in the new trigger under the same trigger key.
		if (create) {
			log.info("Reschedule task (new job): " + entry.getName()
					+ ", cron expression: " + cronExpr);
			scheduler.scheduleJob(jd, trigger);
		} else {
			log.info("Reschedule task: " + entry.getName()
					+ ", cron expression: " + cronExpr);
			scheduler.rescheduleJob(trigger.getKey(), trigger);
		}
	}

	protected JobDetail buildJobDetails(ITask agentTask)
			throws RemoteException {
		// The job runs AgentJob with repeat settings decoded from the mode bits; for example,
		// MODE_ENABLE_REPEAT set gives enable_max_repeat true.
		ISchedulingData sd = agentTask.getSchedulingData();
		JobBuilder jobBuilder = JobBuilder.newJob(AgentJob.class);
		jobBuilder
				.withIdentity(agentTask.getTaskId() + TASK_SUFFIX,
						DEFAULT_GROUP)
				.usingJobData("repeat_count", sd.getMaxRepeatCount())
				.usingJobData(
						"enable_max_repeat",
						(sd.getMode() & ISchedulingData.MODE_ENABLE_REPEAT) != 0)
				.usingJobData(
						"limit_max_execution",
						(sd.getMode() & ISchedulingData.MODE_LIMIT_MAX_EXECUTION) != 0)
				.usingJobData("repeat_every", sd.getRepeatEvery())
				.usingJobData("repeat_interval", sd.getRepeatInterval());
		if (agentTask instanceof IAgentTask) {
			jobBuilder.usingJobData("task_id", agentTask.getTaskId());
		}

		return jobBuilder.build();
	}

	public void pause() {
		try {
			scheduler.pauseAll();
		} catch (SchedulerException e) {
			MiteRelServerImpl.traceException(e);
		}
	}

	public void resume() {
		try {
			scheduler.resumeAll();
		} catch (SchedulerException e) {
			MiteRelServerImpl.traceException(e);
		}
	}

	public void removeTask(IAgentTask task) throws RemoteException {
		log.info("Remove task from server: " + task.getTaskId());
		try {
			// Quartz deletes a non-durable job, as built here, with its last trigger. The task
			// then leaves its folder, and the configuration is saved.
			scheduler.unscheduleJob(new TriggerKey(task.getTaskId() + TRIGGER_SUFFIX, DEFAULT_GROUP));
			task.getParent().removeItem(task);
			task.setParent(null);
			MiteRelServerImpl.getInstance().saveConfiguration();
		} catch (SchedulerException e) {
			MiteRelServerImpl.traceException(e);
		}
	}

	public void startTask(ITask task)
			throws RemoteException {
		// State and notification change on the caller's thread, and the run goes to a new thread,
		// so the call returns without waiting.
		task.setState(ITask.STATE_RUNNING);
		fireTaskActivityChanged(task);
		final AgentTaskImp taskImpl = MiteRelServerImpl.getTrueObject(AgentTaskImp.class, task);
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The run happens only if setTaskRunning accepts true for this id; the finally
				// block clears it even if startTask throws.
				if (server.setTaskRunning(taskImpl.getTaskId(), true)) {
					try {
						server.startTask(MiteRelServerImpl.getTrueObject(AgentTaskImp.class, task));
					} finally {
						server.setTaskRunning(taskImpl.getTaskId(), false);
					}
				}
			}
		});
		t.start();
	}

	public void stopTask(ITask task) throws RemoteException {
		AgentTaskImp trueObject = MiteRelServerImpl.getTrueObject(AgentTaskImp.class, task);
		server.sendStop(trueObject);
	}

	public void pauseTask(ITask task) throws RemoteException {
		AgentTaskImp trueObject = MiteRelServerImpl.getTrueObject(AgentTaskImp.class, task);
		server.sendPause(trueObject);
	}

}
