package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.List;

import com.miterel.core.datasource.IStatinfoResourceVisitor;
import com.miterel.core.datasource.StatinfoResource;

/**
 * What a run did: its pages and what it produced (e.g. the files that its data sources wrote).
 */
public class AgentStatInfo {

	private final Agent agent;
	private int pages;
	private boolean stopped;
	private final List<StatinfoResource> resources = new ArrayList<StatinfoResource>();

	public AgentStatInfo(Agent agent) {
		this.agent = agent;
	}

	public Agent getAgent() {
		return agent;
	}

	public int getPages() {
		return pages;
	}

	void pageLoaded() {
		pages++;
	}

	/**
	 * @return true when the run was stopped before its end
	 */
	public boolean isStopped() {
		return stopped;
	}

	void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public synchronized void addResource(StatinfoResource resource) {
		resources.add(resource);
	}

	public synchronized void accept(IStatinfoResourceVisitor visitor) {
		for (StatinfoResource resource : resources) {
			visitor.visit(resource);
		}
	}
}
