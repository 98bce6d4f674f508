/*
 * Rewrites all FTP settings of an existing publisher in place from the collected values. The
 * publisher must be non-null, and that is checked after the base constructor has checked the
 * server and the task.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdFTPPublisherUpdate extends CmdFTPPublisherAbstract{

	private IFTPPublisher ftpPublisher;
	
	public CmdFTPPublisherUpdate(IMiteRelServer server, IAgentTask agentTask, IFTPPublisher ftpPublisher) {
		super(server, agentTask, "Update FTP Publihser");
		this.ftpPublisher = ftpPublisher;
		Assert.isNotNull(ftpPublisher);
	}
	
	@Override
	protected void executeSafe() throws RemoteException {
		// Overwrites every field, including those the caller never set, with the field defaults.
		populate(ftpPublisher);
	}
	
	@Override
	public void revert() {
		throw  new NotImplementedException();
	}

}
