/*
 * Renames a task or group through the server configuration; for an agent task it also passes the
 * task, its id and the new name to the server service's fireTaskNameChanged.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public class CmdRenameTaskOrGroup extends CmdAbstractSafeCommand {

	private IGroupItem item;
	private String newName;

	public CmdRenameTaskOrGroup(IMiteRelServer server, IGroupItem item, String newName) {
		// The label depends on the item type: an agent task gives "RenameTask" and anything else
		// "RenameGroup", with no space.
		super(server,  "Rename" + (item instanceof IAgentTask ? "Task" : "Group"));
		this.item = item;
		this.newName = newName;
	}

	@Override
	protected void executeSafe() throws RemoteException {
		server.getConfiguration().rename(item, newName);
		if (item instanceof IAgentTask) {
			// Fired only after the rename call returns, so a failed rename sends no event; the
			// task id is read remotely at this point.
			Activator.getServerSevice().fireTaskNameChanged((IAgentTask) item, ((IAgentTask) item).getTaskId(), newName);
		}
	}
	
}
