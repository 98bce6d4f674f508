package com.miterel.core.engine;

import java.util.UUID;

import com.miterel.core.engine.capture.ICaptureItem;

/**
 * An agent: the states and statements that a run goes through.
 */
public class Agent {

	private String id = UUID.randomUUID().toString();
	private String name;
	private String description;
	private transient String sessionId;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public ICaptureItem[] getAllCaptures() {
		return new ICaptureItem[0];
	}

	public IUserParam[] collectStataicParameters() {
		return new IUserParam[0];
	}

	@Override
	public String toString() {
		return name;
	}
}
