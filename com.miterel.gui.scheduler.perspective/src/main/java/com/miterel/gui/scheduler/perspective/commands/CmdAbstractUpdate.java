/*
 * Base for safe server commands that act on an existing agent task, which must be non-null at
 * construction and is kept for the subclasses' executeSafe.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import org.eclipse.core.runtime.Assert;

public abstract class CmdAbstractUpdate extends CmdAbstractSafeCommand{
	
	
	protected IAgentTask agentTask;

	protected CmdAbstractUpdate(IMiteRelServer server, IAgentTask agentTask, String label) {
		super(server, label);
		Assert.isNotNull(agentTask);
		this.agentTask = agentTask;
	}
	
	

}
