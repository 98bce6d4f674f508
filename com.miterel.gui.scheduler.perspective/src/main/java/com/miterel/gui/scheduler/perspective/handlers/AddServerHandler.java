/*
 * Handles the add-server command by passing the shell of the event's active window to
 * ServerView.addServer, then returns null as the command result.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.scheduler.perspective.views.ServerView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddServerHandler extends AbstractHandler implements IHandler {
   
	public Object execute(ExecutionEvent event) throws ExecutionException {	
		Shell shell = HandlerUtil.getActiveShell(event);
		ServerView.addServer(shell);
		return null;
	}
}
