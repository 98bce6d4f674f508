package com.miterel.core.datasource;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.IProjectItem;
import com.miterel.core.engine.capture.DataSet;

/**
 * A data source of an agent. A run of that agent calls {@link #runStarted}, then {@link #rowReady} for each captured
 * row, then {@link #runFinished}, where a data source that wrote a file reports it as a {@link StatinfoResource}.
 */
public abstract class AbstractDatasource implements IDatasource {

	private String name;
	private String description;
	private Agent agent;
	private IProjectItem parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public void runStarted(AgentContext context) throws Exception {
	}

	public void rowReady(AgentContext context, DataSet.Row row) throws Exception {
	}

	public void runFinished(AgentContext context, AgentStatInfo info) throws Exception {
	}

	@Override
	public String toString() {
		return name;
	}
}
