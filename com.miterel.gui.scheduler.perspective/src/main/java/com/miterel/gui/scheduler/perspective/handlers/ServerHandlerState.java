/*
 * Publishes three source variables for command enablement. Scheduling tasks and uploading projects
 * are enabled only when the server service's selected server has a non-null getSrv result. Adding
 * servers depends on the product edition. The server listener recomputes and fires the state on
 * selection, connect, failed-connect and disconnect events, and dispose unregisters it.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.google.common.collect.Maps;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.utils.MyAbstractSourceProvider;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.ui.ISources;

public class ServerHandlerState extends MyAbstractSourceProvider {
	public final static String SCEHDULE_TASK_STATE = "com.miterel.gui.scheduler.perspective.commands.scheduleTaskState";
	public final static String UPLOAD_PROJECT_STATE = "com.miterel.gui.scheduler.perspective.commands.uploadProjectState";	
	public final static String ADD_SERVER_STATE = "com.miterel.gui.scheduler.perspective.commands.addServerState";
	
	/**
	 * Field initializers run before this constructor body, so listener is already built by the
	 * time it is registered.
	 */
	public ServerHandlerState() {
		Activator.getServerSevice().addServerListener(listener);
	}
		
	
	private ServerServiceAdapter listener = new ServerServiceAdapter() {
	
		@Override
		public void onObjectSelected(Object selectedObject, Object sender) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
		
		@Override
		public void onConnectedToServer(ServerInfo info) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
		
		@Override
		public void onFailedToConnect(ServerInfo info) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
		
		@Override
		public void onDisconnectedFromServer(ServerInfo info) {
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
		
	};
	
	@Override
	public void dispose() {
		Activator.getServerSevice().removeServerListener(listener);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getCurrentState() {
		Map<String, String> map = Maps.newHashMap();
		ServerInfo information = Activator.getServerSevice().getSelectedServer();
		// Example: no selected server, or one whose getSrv is null, puts false into both the
		// schedule and the upload entries.
		boolean connected = information != null && information.getSrv() != null; 
		map.put(SCEHDULE_TASK_STATE, str(connected));
		map.put(UPLOAD_PROJECT_STATE, str(connected));
		// True only when MiscUtils.getMiteRelEdition returns exactly the given edition string;
		// StringUtils.equals gives false for a null edition instead of throwing.
		map.put(ADD_SERVER_STATE, str(StringUtils.equals(MiscUtils.getMiteRelEdition(), "ws4ent")));
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] {SCEHDULE_TASK_STATE, UPLOAD_PROJECT_STATE, ADD_SERVER_STATE};
	}	
}
