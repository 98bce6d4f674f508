/*
 * Declares the callbacks an IMiteRelServerService listener receives: configuration and statistics
 * changes, selections made in views, task state and name changes, connection outcomes and log
 * updates.
 */
package com.miterel.gui.scheduler.perspective.service;

import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.ITask;

public interface IServerServiceListener {
	public void onServerConfigurationChanged(IMiteRelServerService serverService, ServerInfo serverInfo);

	public void onServerStatInfoChanged(IMiteRelServerService serverService, ServerInfo serverInfo);
	
	/**
	 * Each selection callback receives the chosen item together with the object that raised it.
	 */
	public void onObjectSelected(Object selectedObject, Object sender);

	public void onServerSelected(ServerInfo serverInfo, Object sender);

	public void onGroupSelected(IGroup group, Object sender);

	public void onTaskSelected(ITask task, Object sender);
	
	/**
	 * Task callbacks carry both the ITask and a separate task id string.
	 */
	public void onTaskStateChanged(ITask task, String taskId);

	public void onTaskNameChanged(ITask task, String taskId, String newName);
	
	public void onConnectedToServer(ServerInfo serverInfo);
	
	public void onDisconnectedFromServer(ServerInfo serverInfo);
	
	public void onFailedToConnect(ServerInfo serverInfo);
	
	public void onLogChanged(ServerInfo serverInfo);
}
