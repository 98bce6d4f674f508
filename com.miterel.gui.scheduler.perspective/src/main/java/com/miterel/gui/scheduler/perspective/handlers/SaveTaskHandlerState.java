/*
 * Publishes two source variables for the active agent task editor: the save state follows the
 * editor's dirty flag, and the delete state is true whenever such an editor is active.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.google.common.collect.Maps;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;

import java.util.Map;

public class SaveTaskHandlerState extends MyAbstractSourceProviderWithEditor {

	public final static String SAVE_TASK_STATE = "com.miterel.gui.scheduler.perspective.commands.saveTaskState";
	public final static String DELETE_TASK_STATE = "com.miterel.gui.scheduler.perspective.commands.deleteTaskState";
	
	public void dispose() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getCurrentState() {
		Map<String, String> map = Maps.newHashMap();
		
		AgentTaskEditor editor = getActiveAgentTaskEditorOrNull();
		// Example: no agent editor gives save false and delete false; a clean editor gives save
		// false and delete true; an edited one gives both true.
		boolean isDirty = editor == null ? false : editor.isDirty();
		map.put(SAVE_TASK_STATE, str(isDirty));
		map.put(DELETE_TASK_STATE, str(editor != null));
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] {SAVE_TASK_STATE, DELETE_TASK_STATE};
	}

}
