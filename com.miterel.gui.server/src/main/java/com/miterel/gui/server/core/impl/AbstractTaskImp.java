/*
 * Base for schedulable tasks. The scheduling data and the task id are persisted under XStream
 * aliases. The run state and the scheduled flag are transient, so they are never written out. A
 * new task starts with default scheduling data from SchedulerDataBuilder and has its name set
 * through the inherited setter.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.scheduler.SchedulerDataBuilder;
import com.miterel.gui.server.core.scheduler.SchedulingData;

import java.rmi.RemoteException;
import java.util.UUID;

public abstract class AbstractTaskImp extends GroupItem implements ITask {

  private static final long serialVersionUID = 7751377060701798275L;

  @XStreamAlias("schedulerData")
  private SchedulingData schedulingData;

  private transient int state = 0;

  private transient boolean scheduled;

  @XStreamAlias("taskId")
  private String taskId;

  public AbstractTaskImp(String name) throws RemoteException {
    super();
    schedulingData = SchedulerDataBuilder.buildDefault();
    // The id is TS_ followed by a random UUID string. It is stored under the alias taskId, so a
    // reloaded task keeps the same id.
    taskId = "TS_" + UUID.randomUUID().toString();
    setName(name);
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  @Override
  public ISchedulingData getSchedulingData() {
    return schedulingData;
  }

  public String getTaskId() {
    return taskId;
  }

  public void setSchedulingData(ISchedulingData schedulingData) {
    // The interface value is stored as the concrete SchedulingData returned by getTrueObject, not
    // as the reference passed in.
    this.schedulingData = MiteRelServerImpl.getTrueObject(SchedulingData.class, schedulingData);
  }

}
