package com.miterel.gui.server.core.utils;

import com.miterel.gui.server.core.ifaces.ILoggerMessage;

import java.util.Date;

/**
 * One line of the server's activity log; it travels by value to the scheduler.
 */
public class LoggerMessageImp implements ILoggerMessage {

	private static final long serialVersionUID = -2310725312372441805L;

	private final int type;
	private final String message;
	private final Date date = new Date();

	public LoggerMessageImp(int type, String message) {
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public Date getDate() {
		return date;
	}
}
