/*
 * Base for commands that call the remote server. execute runs the subclass's executeSafe and
 * passes any RemoteException, together with this command's server, to the activator's server
 * service, so subclasses need no error handling of their own.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.Assert;

public abstract class CmdAbstractSafeCommand extends AbstractCommand{

	protected IMiteRelServer server;

	protected CmdAbstractSafeCommand(IMiteRelServer server, String label) {
		super(label);
		// A null server is rejected here, so executeSafe and the failure report can use it without
		// checks.
		Assert.isNotNull(server);
		this.server = server;
	}

	public void execute() {
		try {
			executeSafe();
		} catch (RemoteException e) {
			Activator.getServerSevice().failedToExecuteServerMethod(e, server);
		}
	}

	public void revert() {
		throw new NotImplementedException();
	}
	
	protected abstract void executeSafe() throws RemoteException;

}
