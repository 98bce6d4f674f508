/*
 * Removes a given publisher from an agent task. A RemoteException is handled here in the same way
 * as in the safe-command base: the exception and the server are passed to the activator's server
 * service.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IPublisher;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdRemovePublisher extends AbstractCommand {
	
	
	private IPublisher publisher;
	private IAgentTask task;
	private IMiteRelServer server;
	
	/**
	 * The protected constructor limits creation to this package or a subclass.
	 */
	protected  CmdRemovePublisher(IMiteRelServer server, IAgentTask task,  IPublisher publisher) {
		super("Remove FTP Publisher");
		this.server = server;
		this.task = task;
		this.publisher = publisher;
	}
	
	public void execute() {
		try {
			task.removePublisher(publisher);
		} catch (RemoteException e) {
			Activator.getServerSevice().failedToExecuteServerMethod(e, server);
		}
	}
	
	public void revert() {
		throw  new NotImplementedException();
	}


}
