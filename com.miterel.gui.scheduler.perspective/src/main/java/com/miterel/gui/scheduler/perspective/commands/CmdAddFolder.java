/*
 * Creates a folder with the given name through the server factory, then registers it below the
 * parent group in the server configuration. Both calls run inside the base class's remote-error
 * handling.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;

public class CmdAddFolder extends CmdAbstractSafeCommand{

	private IGroup parent;
	private String folderName;

	public CmdAddFolder(IMiteRelServer server, IGroup parent, String folderName) {
		super(server, "Create Folder");
		this.parent = parent;
		this.folderName = folderName;
	}
	
	@Override
	protected void executeSafe() throws RemoteException {
		IGroup folder = server.getFactory().createFolder(folderName);
		server.getConfiguration().addFolder(parent, folder);
	}
		
}
