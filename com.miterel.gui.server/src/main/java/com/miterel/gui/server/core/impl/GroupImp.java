/*
 * Folder node of the configuration tree, holding child items, a type code and a link to its
 * configuration. Children are stored as concrete GroupItem objects and get this group as parent
 * when added. accept does a pre-order walk, visiting the group first and then passing the visitor
 * to each child, which recurses into nested groups. collectAllTasks uses that walk to gather every
 * agent task beneath this group.
 */
package com.miterel.gui.server.core.impl;

import com.google.common.collect.Lists;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IConfiguration;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.IVisitor;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

@XStreamAlias("Group")
public class GroupImp extends GroupItem implements IGroup {

  private static final long serialVersionUID = -8849328196131911027L;

  @XStreamAlias("configuration")
  private ConfigurationImp configurationImp;

  @XStreamAlias("items")
  private List<IGroupItem> items = new ArrayList<IGroupItem>();

  /**
   * Zero by default. ConfigurationImp treats groups of type GT_SCHEDULER as the ones that hold
   * tasks.
   */
  @XStreamAlias("type")
  private int type = 0;

  public GroupImp(String name) throws RemoteException {
    super(name);
  }

  @Override
  public synchronized void addItem(IGroupItem item) throws RemoteException {
    GroupItem groupItem =
        MiteRelServerImpl.getTrueObject(GroupItem.class, item);
    groupItem.setParent(this);
    items.add(groupItem);
  }

  @Override
  public synchronized void removeItem(IGroupItem item) throws RemoteException {
    // The parent link is cleared through the argument before the concrete item is removed from the
    // list.
    item.setParent(null);
    items.remove(MiteRelServerImpl.getTrueObject(GroupItem.class, item));
  }

  public synchronized IGroupItem[] getItems() throws RemoteException {
    return ArrayHelper.toArray(items, IGroupItem.class);
  }

  /**
   * Unlike removeItem, this throws IllegalArgumentException for an item that is not a child, and
   * it leaves the item's parent link as it was.
   */
  public void removeTrueItem(GroupItem item) {
    if (!items.contains(item)) {
      throw new IllegalArgumentException(MessageFormat.format(
          "Item ''{0}'' not found", item.getName()));
    }
    items.remove(item);
  }

  @Override
  public IConfiguration getConfiguration() {
    return configurationImp;
  }

  public void setConfiguration(IConfiguration configurationImp) {
    this.configurationImp =
        MiteRelServerImpl.getTrueObject(ConfigurationImp.class,
            configurationImp);
  }

  @Override
  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  @Override
  public synchronized void accept(IVisitor visitor) throws RemoteException {
    visitor.visit(this);
    // The loop runs over the array copy from getItems rather than over the live list.
    IGroupItem[] items = getItems();
    for (IGroupItem item : items) {
      item.accept(visitor);
    }
  }

  public IAgentTask[] collectAllTasks() throws RemoteException {
    final ArrayList<IAgentTask> result = Lists.newArrayList();
    accept(new IVisitor() {
      public Long getId() throws RemoteException {
        return null;
      }

      @Override
      public void visit(IGroupItem item) throws RemoteException {
        if (item instanceof IAgentTask) {
          result.add((IAgentTask) item);
        }
      }
    });
    return ArrayHelper.toArray(result, IAgentTask.class);
  }
}
