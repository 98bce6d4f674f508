/*
 * Implements every IServerServiceListener callback with an empty body, so a listener can extend
 * this class and override only the events it cares about instead of implementing the whole
 * interface.
 */
package com.miterel.gui.scheduler.perspective.service;

import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ITask;

/**
 * The class is not abstract, so each method added to IServerServiceListener needs an empty body
 * here as well, or this class and its subclasses stop compiling.
 */
public class ServerServiceAdapter implements IServerServiceListener {
	public void onServerConfigurationChanged(
			IMiteRelServerService serverService, ServerInfo serverInfo) {
		// do nothing
	}

	@Override
	public void onObjectSelected(Object selectedObject, Object sender) {
		//do nothing
		
	}

	@Override
	public void onServerSelected(ServerInfo serverInfo, Object sender) {
		// do nothing
		
	}

	@Override
	public void onGroupSelected(IGroup group, Object sender) {
		// do nothing
	}
	
	
	@Override
	public void onTaskSelected(ITask task, Object sender) {
		// do nothing		
	}

	
	@Override
	public void onConnectedToServer(ServerInfo serverInfo) {
		// do nothing
		
	}

	@Override
	public void onFailedToConnect(ServerInfo serverInfo) {
		// do nothing
		
	}

	@Override
	public void onLogChanged(ServerInfo serverInfo) {
		
	}

	@Override
	public void onServerStatInfoChanged(IMiteRelServerService serverService,
			ServerInfo serverInfo) {
		// do nothing
		
	}

	@Override
	public void onTaskStateChanged(ITask task, String taskId) {
		//do nothing
	}

	@Override
	public void onDisconnectedFromServer(ServerInfo serverInfo){
		//do nothing
		
	}

	@Override
	public void onTaskNameChanged(ITask task, String taskId, String newName) {
		//do nothing		
	}
}
