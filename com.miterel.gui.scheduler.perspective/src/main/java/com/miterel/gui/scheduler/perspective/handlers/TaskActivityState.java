/*
 * Publishes pause, run and stop enablement for the task in the active agent task editor, built
 * from the task's remote state. Besides the base class's part events, a server listener refreshes
 * the state when the service reports a state change for that same task; dispose removes this
 * listener.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.google.common.collect.Maps;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.ITask;

import java.rmi.RemoteException;
import java.util.Map;

import org.eclipse.ui.ISources;

public class TaskActivityState extends MyAbstractSourceProviderWithEditor {

	public final static String START_TASK = "com.miterel.gui.scheduler.perspective.startTask";
	public final static String STOP_TASK = "com.miterel.gui.scheduler.perspective.stopTask";
	public final static String PAUSE_TASK = "com.miterel.gui.scheduler.perspective.pauseTask";

	public final static String PAUSE_STATE = "com.miterel.gui.scheduler.perspective.commands.pauseTaskState";
	public final static String RUN_STATE = "com.miterel.gui.scheduler.perspective.commands.runTaskState";
	public final static String STOP_STATE = "com.miterel.gui.scheduler.perspective.commands.stopTaskState";
	
	private ServerServiceAdapter listener;

	public TaskActivityState() {
		listener = new ServerServiceAdapter() {
			@Override
		    public void onTaskStateChanged(ITask task, String id) {
				try {
					IAgentTask eTask = getAgentTask();
					if(eTask == null) {
						return;
					}
					// State changes for tasks other than the one in the active editor are ignored.
					// A RemoteException while reading the task id is swallowed, which leaves the
					// published state as it was.
					if(id.equals(eTask.getTaskId())) {
						fireSourceChanged(ISources.WORKBENCH, getCurrentState());
					}
		        } catch (RemoteException e) {
		        }
		    }
		};
		Activator.getServerSevice().addServerListener(listener);
	}
	
	public void dispose() {
		Activator.getServerSevice().removeServerListener(listener);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getCurrentState() {
		Map<String, String> map = Maps.newHashMap();
		
		AgentTaskEditor editor = getActiveAgentTaskEditorOrNull();
		IAgentTask task = getAgentTask();
		
		try {
			// Without an editor the state stays 0, and each entry below is false through its
			// editor check. Example: a running task enables pause and stop, a paused one only
			// stop, and a stopped one only run.
			int state = editor != null ? task.getState() : 0;
		
			map.put(PAUSE_STATE, str(editor != null && state == ITask.STATE_RUNNING));
			map.put(RUN_STATE, str(editor != null && state == ITask.STATE_STOPPED));
			map.put(STOP_STATE, str(editor != null && (state == ITask.STATE_RUNNING || state == ITask.STATE_PAUSED)));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {			
		return new String[] {PAUSE_STATE, RUN_STATE, STOP_STATE};
	}
}
