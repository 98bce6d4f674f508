/*
 * Root of the server configuration tree. It keeps the top-level groups, creates new groups and
 * tasks, and finds tasks by walking groups with visitors; only groups of type GT_SCHEDULER are
 * searched for tasks. Folder edits and renames end by saving through the server, so setServer must
 * be called before them. createGroup also needs the server set, since it hands it to each new
 * group as owner.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MutableObject;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IConfiguration;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.IVisitor;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Configuration")
public class ConfigurationImp extends ZUnicastRemoteObject implements IConfiguration {

  private static final long serialVersionUID = -8077452422989230866L;

  @XStreamAlias("rootGroups")
  private List<IGroup> rootGroups = new ArrayList<IGroup>();

  /**
   * Transient, so it is not persisted. After a reload it stays null until setServer is called,
   * because readResolve only runs the empty init.
   */
  private transient MiteRelServerImpl server;

  @Override
  protected Object readResolve() {
    super.readResolve();
    init();
    return this;
  }

  private void init() {}

  ConfigurationImp() throws RemoteException {
    super();
    init();
  }

  public IGroup createGroup(String name) throws RemoteException {
    GroupImp groupImp = new GroupImp(name);
    groupImp.setOwner(server);
    return groupImp;
  }

  public ITask createTask(String name) throws RemoteException {
    return new AgentTaskImp(name);
  }

  public IGroup[] getRootGroups() throws RemoteException {
    return ArrayHelper.toArray(rootGroups, IGroup.class);
  }

  /**
   * Returns the first root group whose type is GT_SCHEDULER, or null when there is none.
   */
  public IGroup getSchedulerGroup() throws RemoteException {
    for (IGroup group : rootGroups) {
      if (group.getType() == IGroup.GT_SCHEDULER) {
        return group;
      }
    }
    return null;
  }

  /**
   * Replaces the whole list, storing each element as the GroupImp returned by getTrueObject. A
   * null array throws only after the list has already been cleared.
   */
  public synchronized void setRootGroups(IGroup[] items) {
    rootGroups.clear();
    for (IGroup value : items) {
      rootGroups.add(MiteRelServerImpl.getTrueObject(GroupImp.class, value));
    }
  }

  public void taskChanged(ITask task) throws RemoteException {

  }

  protected void saveConfiguration() {

  }

  public IMiteRelServer getServer() {
    return server;
  }

  public void setServer(MiteRelServerImpl server) {
    this.server = server;
  }

  /**
   * GroupImp.accept visits the group itself and then each child recursively, so tasks inside
   * nested folders are collected too.
   */
  public synchronized ITask[] getAllScheduledTasks() throws RemoteException {
    final ArrayList<ITask> tasks = new ArrayList<ITask>();
    for (IGroup group : rootGroups) {
      if (group.getType() == IGroup.GT_SCHEDULER) {
        group.accept(new IVisitor() {
          @Override
          public void visit(IGroupItem item) throws RemoteException {
            if (item instanceof ITask) {
              tasks.add((ITask) item);
            }
          }

          public Long getId() throws RemoteException {
            return 0L;
          }
        });
      }
    }
    return ArrayHelper.toArray(tasks, ITask.class);
  }

  public IAgentTask findTaskById(final String taskId) {
    // MutableObject carries the match out of the anonymous visitor. The walk continues after a
    // match, so if several tasks share the id, the last one visited is returned.
    final MutableObject result = new MutableObject();
    for (final IGroup group : rootGroups) {
      try {
        if (group.getType() == IGroup.GT_SCHEDULER) {
          group.accept(new IVisitor() {
            @Override
            public void visit(IGroupItem item) throws RemoteException {
              if (item instanceof IAgentTask) {
                IAgentTask task = (IAgentTask) item;
                if (task.getTaskId().equals(taskId)) {
                  result.setValue(task);
                }
              }
            }

            public Long getId() throws RemoteException {
              return 0L;
            }
          });
        }
      } catch (RemoteException e) {
        // A RemoteException from any group ends the whole search with null, even when a match was
        // already found.
        return null;
      }
    }
    return (IAgentTask) result.getValue();
  }

  public void addFolder(IGroup parent, IGroup child) throws RemoteException {
    parent.addItem(child);
    server.saveConfiguration();
  }

  public void removeFolder(IGroup group) throws RemoteException {
    // getParent is called without a check, so the group must have a parent. The parent drops the
    // group and the group's back link is cleared before saving.
    group.getParent().removeItem(group);
    group.setParent(null);
    server.saveConfiguration();
  }

  public void rename(IGroupItem item, String name) throws RemoteException {
    item.setName(name);
    server.saveConfiguration();
  }

}
