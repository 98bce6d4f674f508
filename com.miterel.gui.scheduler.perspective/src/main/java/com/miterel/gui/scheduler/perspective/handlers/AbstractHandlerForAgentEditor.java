/*
 * Gives command handlers a lookup of the agent task shown in the active editor; getTask returns
 * null when there is no active workbench window or when the active editor is not an
 * AgentTaskEditor.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditorInput;
import com.miterel.gui.server.core.ifaces.IAgentTask;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractHandlerForAgentEditor extends AbstractHandler {	

	protected IAgentTask getTask() {
		IEditorPart activeEditor = null;		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window != null)
			activeEditor = window.getActivePage().getActiveEditor();
		// The editor input is cast to AgentTaskEditorInput, so every AgentTaskEditor reaching this
		// line must carry that input type.
		if(activeEditor instanceof AgentTaskEditor) 
			return ((AgentTaskEditorInput)((AgentTaskEditor)activeEditor).getEditorInput()).getAgentTask();		
		return null;		
	}
}
