package com.miterel.gui.scheduler.perspective.service;

import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * One server of the scheduler's list: what <code>servers.xml</code> keeps (name, address, description) and the
 * state of its connection (the remote server, its id, start date, host name, status and reconnect attempts).
 * <p>
 * Status: 0 - not connected, 1 - connected, 2 - connection lost, reconnecting.
 */
public class ServerInfo {

	public static final int STATUS_DISCONNECTED = 0;
	public static final int STATUS_CONNECTED = 1;
	public static final int STATUS_RECONNECTING = 2;

	private String name;
	private String address;
	private String description;

	private volatile IMiteRelServer srv;
	private volatile String serverId;
	private volatile Date started;
	private volatile String hostName;
	private volatile int status = STATUS_DISCONNECTED;
	private volatile boolean needReconnect;
	private volatile int reconnectCount;

	/** the id the server gave this client in the handshake, sent back with <code>bye</code> */
	volatile String serverClientId;

	/** the log lines of this server */
	List<LogMessage> messages = new CopyOnWriteArrayList<LogMessage>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IMiteRelServer getSrv() {
		return srv;
	}

	public void setSrv(IMiteRelServer srv) {
		this.srv = srv;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public Date getStarted() {
		return started;
	}

	public void setStarted(Date started) {
		this.started = started;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		switch (status) {
		case STATUS_CONNECTED:
			return "Connected";
		case STATUS_RECONNECTING:
			return "Reconnecting...";
		default:
			return "Disconnected";
		}
	}

	public boolean isNeedReconnect() {
		return needReconnect;
	}

	public void setNeedReconnect(boolean needReconnect) {
		this.needReconnect = needReconnect;
	}

	public int getReconnectCount() {
		return reconnectCount;
	}

	public void setReconnectCount(int reconnectCount) {
		this.reconnectCount = reconnectCount;
	}

	public boolean isConnected() {
		return srv != null;
	}

	public String getServerClientId() {
		return serverClientId;
	}

	public List<LogMessage> getMessages() {
		return messages;
	}

	@Override
	public String toString() {
		return name + " [" + address + "]";
	}
}
