/*
 * Base for the server's remote objects: each gets a numeric id registered with the server at
 * construction and a per-class log4j logger.
 */
package com.miterel.gui.server.core.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.miterel.gui.server.core.ifaces.ITrueObject;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

public abstract class ZUnicastRemoteObject extends UnicastRemoteObject implements ITrueObject {

	private static final long serialVersionUID = 5022338431823255245L;

	@XStreamAlias("id")
	private Long id;

	protected transient Logger log;

	// restores logger, id registration and RMI export after deserialization
	protected Object readResolve() {
		init();
		// Registering the stored id again maps it to this deserialized instance.
		MiteRelServerImpl.registerId(id, this);
		try {
			// Port 0 lets RMI choose any free port. On failure the stack trace is printed and the
			// object is still returned.
			UnicastRemoteObject.exportObject(this, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return this;
	}

	private void init() {
		log = Logger.getLogger(getClass());
	}

	protected ZUnicastRemoteObject() throws RemoteException {
		id = MiteRelServerImpl.genIdAndRegister(this);
		init();
	}

	@Override
	public Long getId() {
		return id;
	}

}
