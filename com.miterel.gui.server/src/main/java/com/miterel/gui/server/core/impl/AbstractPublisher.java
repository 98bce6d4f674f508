/*
 * Common base for publishers: it joins the remote-object base class with the IPublisher interface
 * and adds no state or behaviour of its own.
 */
package com.miterel.gui.server.core.impl;

import com.miterel.gui.server.core.ifaces.IPublisher;

import java.rmi.RemoteException;

public abstract class AbstractPublisher extends ZUnicastRemoteObject implements IPublisher {
  private static final long serialVersionUID = -3333103086509854188L;

  protected AbstractPublisher() throws RemoteException {
    super();
  }

}
