/*
 * Detaches the publisher that the editor section currently shows from the agent task, then clears
 * the section; the inherited FTP settings are not used.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.scheduler.perspective.editors.IPublisherSection;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IPublisher;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdFTPPublisherRemove extends CmdFTPPublisherAbstract {
	
	private IPublisherSection publisherSection;

	public CmdFTPPublisherRemove(IMiteRelServer server, IAgentTask agentTask, IPublisherSection publisherSection) {
		super(server, agentTask, "Remove FTP Publihser");
		this.publisherSection = publisherSection;
	}

	@Override
	protected void executeSafe() throws RemoteException {
		IPublisher publisher = publisherSection.getPublisher();
		agentTask.removePublisher(publisher);
		// Runs only after removePublisher returns, so a remote failure leaves the section still
		// showing the publisher.
		publisherSection.setPublihser(null);
	}
	
	@Override
	public void revert() {
		throw  new NotImplementedException();
	}

	
	
}
