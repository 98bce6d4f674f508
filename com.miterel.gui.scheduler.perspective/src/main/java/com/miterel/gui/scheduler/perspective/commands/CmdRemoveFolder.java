/*
 * Deletes a folder together with the tasks that collectAllTasks returns for it.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public class CmdRemoveFolder extends CmdAbstractSafeCommand{

	private IGroup folder;

	public CmdRemoveFolder(IMiteRelServer server, IGroup folder) {
		super(server, "Remove Folder");
		this.folder = folder;
	}
	
	@Override
	protected void executeSafe() throws RemoteException {
		// Tasks are removed from the task manager first and the folder from the configuration
		// last; a failure partway leaves the earlier removals in place.
		for (IAgentTask task : folder.collectAllTasks() ) {
			server.getTaskManager().removeTask(task);
		}
		server.getConfiguration().removeFolder(folder);
	}
		
}
