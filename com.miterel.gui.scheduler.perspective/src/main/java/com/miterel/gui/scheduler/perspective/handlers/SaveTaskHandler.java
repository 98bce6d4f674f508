/*
 * Handles the save-task command by calling doSave on the active editor when that editor is an
 * AgentTaskEditor; any other editor, or no editor at all, makes the command do nothing.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.handlers.HandlerUtil;

public class SaveTaskHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IEditorPart taskEditor = HandlerUtil.getActiveEditor(event);
		if(taskEditor != null && taskEditor instanceof AgentTaskEditor) {
			AgentTaskEditor editor = (AgentTaskEditor)taskEditor;
			editor.doSave(null);
		}
		return null;
	}
}
