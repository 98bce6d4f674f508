/*
 * Base for every node in the configuration tree, carrying a name, a description, a parent group
 * and the owning server. The owner is transient, so readResolve sets it again from the server
 * singleton after a reload. accept visits only this item; GroupImp overrides it to walk the
 * children as well.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.IVisitor;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public abstract class GroupItem extends ZUnicastRemoteObject implements IGroupItem {

  private static final long serialVersionUID = 3766235238617509439L;

  /**
   * Persisted, so the stored form keeps the back link from each child to its parent group.
   */
  @XStreamAlias("parent")
  private IGroup parent;

  @XStreamAlias("name")
  private String name;

  @XStreamAlias("description")
  private String description;

  private transient MiteRelServerImpl owner;

  @Override
  protected Object readResolve() {
    super.readResolve();
    owner = MiteRelServerImpl.getInstance();
    return this;
  }

  /**
   * Starts the item with a null name.
   */
  protected GroupItem() throws RemoteException {
    this(null);
  }

  protected GroupItem(String name) throws RemoteException {
    super();
    this.name = name;
  }

  public IGroup getParent() throws RemoteException {
    return parent;
  }

  public void setParent(IGroup parent) {
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public IMiteRelServer getOwner() throws RemoteException {
    return owner;
  }

  public void setOwner(MiteRelServerImpl server) {
    owner = server;
  }

  @Override
  public void accept(IVisitor visitor) throws RemoteException {
    visitor.visit(this);
  }

}
