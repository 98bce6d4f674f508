/*
 * Declares the client-side service that holds a list of ServerInfo entries, connects to and
 * disconnects from them, tracks the selected server and group, collects LogMessage entries and
 * notifies IServerServiceListener objects through its fire methods. Listeners are added and
 * removed by reference, and the fire methods pass a server, task or view selection on to them.
 */
package com.miterel.gui.scheduler.perspective.service;

import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;
import java.util.List;

public interface IMiteRelServerService {
	public ServerInfo[] getServers();

	public List<ServerInfo> getServersLive();
	
	public void addServerListener(IServerServiceListener listener);

	public void removeServerListener(IServerServiceListener listener);
	
	public void fireServerConfigurationChanged(ServerInfo serverInfo);

	public void addServer(String name, String uri);
	
	public void removeServer(ServerInfo info);

	/**
	 * Both overloads take the RemoteException from a failed remote call, named either by its
	 * ServerInfo entry or by the remote IMiteRelServer itself.
	 */
	public void failedToExecuteServerMethod(RemoteException e, ServerInfo server);

	public void failedToExecuteServerMethod(RemoteException e, IMiteRelServer server);
	
	public void connect(ServerInfo info);
	
	public void disconnect(ServerInfo info);
	
	/**
	 * These return a boolean, unlike the void connect and disconnect above.
	 */
	public boolean disconnectFromServer(ServerInfo info);
	
	public boolean connectToServer(ServerInfo info);

	public void registerServer(ServerInfo info);

	public void unregisterServer(ServerInfo info);
	
	public ServerInfo getSelectedServer();
	
	public IGroup getSelectedGroup();
	
	public void setClientName(String clientName);
	
	public String getClientName();

	public void fireItemSelectedInView(Object element, Object viewPart);

	public List<LogMessage> getAllMessages();

	public void addDefaultServer();

	public void fireTaskNameChanged(IAgentTask agentTask, String taskId,
			String newName);
	
	
}
