/*
 * Common contract for anything placed in a group: a name and description, a parent group, the
 * owning server, and an accept hook for visitors that walk the tree.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IGroupItem extends Remote, ITrueObject {
	String getName() throws RemoteException;

	void setName(String name) throws RemoteException;

	IGroup getParent() throws RemoteException;

	void setParent(IGroup parent) throws RemoteException;

	IMiteRelServer getOwner() throws RemoteException;

	void accept(IVisitor visitor) throws RemoteException;

	String getDescription() throws RemoteException;

	void setDescription(String description) throws RemoteException;
}
