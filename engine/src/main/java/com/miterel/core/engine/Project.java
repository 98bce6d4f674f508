package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.miterel.commons.utils.ArrayHelper;

/**
 * A project file's content: its agents and what they use.
 */
public class Project {

	private String id = UUID.randomUUID().toString();
	private String name;
	private String description;
	private List<Agent> agents = new ArrayList<Agent>();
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

	public Agent[] getAllAgents() {
		return ArrayHelper.toArray(agents, Agent.class);
	}
}
