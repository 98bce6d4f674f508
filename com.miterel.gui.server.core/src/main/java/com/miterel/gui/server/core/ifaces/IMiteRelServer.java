package com.miterel.gui.server.core.ifaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface IMiteRelServer extends Remote {

	public static final String BINDING_NAME = "ws4_server";

	/**
	 * @return the ID (assigned) of this server instance.
	 * @throws RemoteException
	 */
	String getID() throws RemoteException;

	/**
	 * @return the name of this server instance.
	 * @throws RemoteException 
	 */
	String getName() throws RemoteException;

	String getHostAddress() throws RemoteException;

	String getHostName() throws RemoteException;

	String getServerInfo() throws RemoteException;

	Date getStartDate() throws RemoteException;

	String getVersion() throws RemoteException;

	Date getBuildDate() throws RemoteException;

	int getConnectedClients() throws RemoteException;

	int getScheduledAgents() throws RemoteException;

	int getRunningAgents() throws RemoteException;

	IConfiguration getConfiguration() throws RemoteException;

	ITaskManager getTaskManager() throws RemoteException;

	IObjectFactory getFactory() throws RemoteException;

	/**
	 * Saves the configuration of this server instance.
	 * @throws RemoteException 
	 */
	void saveConfiguration() throws RemoteException;

	void sendShutdownCommand() throws RemoteException;

	void sendTerminateCommand() throws RemoteException;

	/**
	 * This will be the first command executed by client against server.
	 * @param callback
	 *            The callback of the client.
	 * @throws RemoteException 
	 */
	void handShake(IHandshakeCallback callback) throws RemoteException;

	/**
	 * This will be the last command executed by client against server.
	 * @param serverClientId the ID of the client
	 * @throws RemoteException 
	 */
	void bye(String serverClientId) throws RemoteException;

	void addConfigurationChangeListener(IConfigurationChangeListener l) throws RemoteException;

	void removeConfigurationChangeListener(IConfigurationChangeListener l) throws RemoteException;

	void addLoggerChangeListener(ILoggerListener l) throws RemoteException;

	void removeLoggerChangeListener(ILoggerListener l) throws RemoteException;

	void addServerStateChangeListener(IServerStateChangeListener l) throws RemoteException;

	void removeServerStateChangeListener(IServerStateChangeListener l) throws RemoteException;

	void amILive() throws RemoteException;

	ILogger getLogger() throws RemoteException;

	void fireClientMessage(String serverClientId, int messageType, String message) throws RemoteException;

	void fireAgentStarted(String serverClientId, String agentClientId) throws RemoteException;

	void fireAgentStopped(String serverClientId, String agentClientId) throws RemoteException;

	void fireDataReady(String serverClientId, String agentClientId, String[] fieldNames, Object[] fieldValues) throws RemoteException;

	byte[] loadProject(String serverClientId, String agentClientId) throws RemoteException;

	void registerClientCallback(IAgentClient client) throws RemoteException;

	void publishData(String serverClientId, String agentClientId, String[] dataFiles, String[] filesFolders) throws RemoteException;

	void fireAgentExecutionStopped(String serverClientId, String agentClientId) throws RemoteException;

	void fireAgentPaused(String serverClientId, String agentClientId) throws RemoteException;

	void fireAgentResumed(String serverClientId, String agentClientId) throws RemoteException;

	void fireConfigurationChanged() throws RemoteException;
}
