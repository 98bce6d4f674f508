/*
 * Remote visitor that group items receive through their accept method; visit is called with each
 * item.
 */
package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IVisitor extends Remote, ITrueObject {
	public void visit(IGroupItem item) throws RemoteException;
}
