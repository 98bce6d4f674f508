/*
 * Builds on AbstractServerClient's agent and project maps. The identity fields are fixed at
 * construction, while the listener and callback slots are mutable and are filled through setters
 * after creation. Each listener getter returns null until its setter runs. dispose tears down each
 * agent's remote client and empties the agent map.
 */
package com.miterel.gui.server.core;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.ZiggyToStringBuilder;
import com.miterel.gui.server.core.ifaces.IConfigurationChangeListener;
import com.miterel.gui.server.core.ifaces.IHandshakeCallback;
import com.miterel.gui.server.core.ifaces.ILoggerListener;
import com.miterel.gui.server.core.ifaces.IServerStateChangeListener;
import com.miterel.gui.server.core.ifaces.ITaskActivityListener;
import com.miterel.gui.server.core.impl.AgentClient;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * Server side record of a connected client: its identity, connection date, <br>
 * registered listeners and handshake callback. <br>
 * <p>
 * A client with a handshake callback is treated as {@link #isRealtime() realtime}.
 *
 */
public class ServerClient extends AbstractServerClient implements IServerClient{

	/**
	 * Stamped with the construction time, so it marks when this record was created, not any later
	 * activity.
	 */
	private final Date connectionDate;
	private final String id;
	private final String name;
	private final String address;

	private IConfigurationChangeListener configurationListener;

	private ILoggerListener loggerListener;

	private IServerStateChangeListener stateChangeListener;

	private ITaskActivityListener taskActivityListener;

	/**
	 * Null means the client is not realtime, and setCallback(null) turns a realtime client back
	 * into a non-realtime one.
	 */
	private IHandshakeCallback callback;

	public ServerClient(String id, String name, String address) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.connectionDate = new Date();
	}

	public void setConfigurationListener(IConfigurationChangeListener configurationListener) {
		this.configurationListener = configurationListener;
	}

	public void setLoggerListener(ILoggerListener loggerListener) {
		this.loggerListener = loggerListener;
	}

	public void setStateChangeListener(IServerStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	public void setTaskActivityListener(ITaskActivityListener taskActivityListener) {
		this.taskActivityListener = taskActivityListener;
	}

	public Date getConnectionDate() {
		return connectionDate;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public IConfigurationChangeListener getConfigurationListener() {
		return configurationListener;
	}

	public ILoggerListener getLoggerListener() {
		return loggerListener;
	}

	public IServerStateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}

	public ITaskActivityListener getTaskActivityListener() {
		return taskActivityListener;
	}

	public IHandshakeCallback getCallback() {
		return callback;
	}

	public void setCallback(IHandshakeCallback callback) {
		this.callback = callback;
	}

	public boolean isRealtime() {
		return callback != null;
	}

	public String getId() {
		return id;
	}

	public void dispose() {
		// Holds the agents map lock for the whole teardown, so code synchronizing on the same map
		// cannot see a half-cleared set.
		synchronized (agents) {
			// Works from an array built before the loop, so the loop does not walk the map's live
			// value view.
			AgentClient[] array = ArrayHelper.toArray(agents.values(), AgentClient.class);
			for (AgentClient agentClient : array) {
				// Agents without a remote client are skipped here but still removed by the clear
				// below.
				if (agentClient.client!=null) {
					try {
						agentClient.client.dispose();
						log.info("Client disposed: "+agentClient);
					} catch (RemoteException e) {
						log.warn("Failed to dispose client: "+agentClient);
					}
				}
			}
			agents.clear();
		}
	}

	@Override
	public String toString() {
		// Listener and callback fields are left out of the text form.
		return new ZiggyToStringBuilder(this)
		.append("name", name)
		.append("id", id)
		.append("address", address)
		.append("connectionDate", connectionDate)
		.toString();
	}

}
