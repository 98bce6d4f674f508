/*
 * Holds one log entry tied to the server it came from, with a date, an integer type and text;
 * fields are set only in the constructor and then only read.
 */
package com.miterel.gui.scheduler.perspective.service;

import java.util.Date;

public class LogMessage {
	private Date date;
	private int type;
	private String message;
	private ServerInfo serverInfo;
	
	public LogMessage(ServerInfo serverInfo, Date date, int type, String message) {
		this.date = date;
		this.type = type;
		this.message = message;
		this.serverInfo = serverInfo;
	}

	public Date getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

}
