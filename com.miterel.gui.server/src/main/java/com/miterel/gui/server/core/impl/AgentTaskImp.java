/*
 * Persistent agent task. On top of the base task data it records which agent and project to run, a
 * project file name and a mode, plus lists of publishers and notifiers. Adding or removing a
 * publisher saves the server configuration at once; adding a notifier does not. Callers receive
 * the lists as arrays built from them.
 */
package com.miterel.gui.server.core.impl;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.INotifier;
import com.miterel.gui.server.core.ifaces.IPublisher;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

@XStreamAlias("AgentTask")
public class AgentTaskImp extends AbstractTaskImp implements IAgentTask {

  private static final long serialVersionUID = 8036124211254847086L;

  @XStreamAlias("agentId")
  private String agentId;

  @XStreamAlias("agentName")
  private String agentName;

  @XStreamAlias("projectFile")
  private String projectFileName;

  @XStreamAlias("publishers")
  private List<IPublisher> publishers = Lists.newArrayList();

  @XStreamAlias("notifiers")
  private List<INotifier> notifiers = Lists.newArrayList();

  /**
   * Only delegates to the base readResolve, which in GroupItem sets the server singleton as owner
   * again after a reload.
   */
  @Override
  protected Object readResolve() {
    super.readResolve();
    return this;
  }

  @XStreamAlias("projectId")
  private String projectId;

  /**
   * New tasks default to MODE_FILE.
   */
  @XStreamAlias("mode")
  private int mode = MODE_FILE;

  public AgentTaskImp(String name) throws RemoteException {
    super(name);
  }

  public String getProjectFileName() {
    return projectFileName;
  }

  public void setProjectFileName(String projectFileName) {
    this.projectFileName = projectFileName;
  }

  public Date[] getFiringDates() throws RemoteException {
    return null;
  }

  public String getAgentId() throws RemoteException {
    return agentId;
  }

  public void setAgentId(String id) throws RemoteException {
    agentId = id;
  }

  @Override
  public IPublisher[] getPublishers() throws RemoteException {
    return ArrayHelper.toArray(publishers, IPublisher.class);
  }

  public synchronized void addPublisher(IPublisher publisher)
      throws RemoteException {
    // The list is re-created when the field is null, so the add below never runs on a missing
    // list.
    if (publishers == null) {
      publishers = Lists.newArrayList();
    }
    // The publisher is stored as the concrete AbstractPublisher returned by getTrueObject.
    // removePublisher converts its argument the same way before removing, so both methods work on
    // the same kind of object.
    AbstractPublisher abstractPublisher =
        MiteRelServerImpl.getTrueObject(AbstractPublisher.class, publisher);
    publishers.add(abstractPublisher);
    // Each change is written out at once through the server's saveConfiguration.
    MiteRelServerImpl.getInstance().saveConfiguration();
  }

  public void removePublisher(IPublisher publisher) throws RemoteException {
    publishers.remove(MiteRelServerImpl.getTrueObject(AbstractPublisher.class,
        publisher));
    MiteRelServerImpl.getInstance().saveConfiguration();
  }

  public INotifier[] getNotifiers() throws RemoteException {
    return ArrayHelper.toArray(notifiers, INotifier.class);
  }

  public synchronized void addNotifier(INotifier notifier)
      throws RemoteException {
    // Unlike addPublisher, this has no null guard and saves no configuration.
    notifiers.add(notifier);
  }

  public String getProjectId() {
    return projectId;
  }

  public void setProjectId(String projectId) {
    this.projectId = projectId;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public String getAgentName() {
    return agentName;
  }

  public void setAgentName(String agentName) {
    this.agentName = agentName;
  }

}
