/*
 * Handles the stop command. If the active editor shows an agent task, it asks that task's owner's
 * task manager to stop it and wraps a RemoteException in an ExecutionException; with no such task
 * it does nothing.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.server.core.ifaces.IAgentTask;

import java.rmi.RemoteException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class StopTaskHandler extends AbstractHandlerForAgentEditor implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IAgentTask task = getTask();
		if(task != null)
			try {
				task.getOwner().getTaskManager().stopTask(task);
			} catch (RemoteException e) {
				throw new ExecutionException("Failed to stop the task", e);
			}
		return null;
	}

}
