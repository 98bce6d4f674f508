/*
 * Creates an FTP publisher on the server, fills it from the collected settings, attaches it to the
 * agent task and then shows it in the editor's publisher section.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.scheduler.perspective.editors.IPublisherSection;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

import org.apache.commons.lang.NotImplementedException;

public class CmdFTPPublisherAdd extends CmdFTPPublisherAbstract{

	private IPublisherSection publisherSection;
	
	public CmdFTPPublisherAdd(IMiteRelServer server, IAgentTask agentTask, IPublisherSection publisherSection) {
		super(server, agentTask, "Add FTP Publihser");
		this.publisherSection= publisherSection;
	}
	
	
	@Override
	protected void executeSafe() throws RemoteException {
		IFTPPublisher publisher = server.getFactory().createFTPPublisher();
		// Populating comes before the add, so the task receives a configured publisher; a
		// RemoteException skips the remaining steps, so the section is updated only after the add
		// succeeds.
		populate(publisher);
		agentTask.addPublisher(publisher);
		publisherSection.setPublihser(publisher);
	}
	
	@Override
	public void revert() {
		throw  new NotImplementedException();
	}


	
	
}
