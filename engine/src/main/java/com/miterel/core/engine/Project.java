package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.UUID;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.patterns.IPattern;

/**
 * A project file's content: its agents and what they use, kept in folders.
 */
public class Project implements IProjectItem {

	private String id = UUID.randomUUID().toString();
	private String name;
	private String description;
	private ProjectFolder dataPatternsFolder = folder("Data Patterns");
	private ProjectFolder nextPagePatternsFolder = folder("Next Page Patterns");
	private ProjectFolder crawlerFolder = folder("Crawlers");
	private ProjectFolder datasourceFolder = folder("Data Sources");
	private ProjectFolder agentsFolder = folder("Agents");
	private transient String sessionId;
	private transient String currentProjectPath;
	public transient boolean modified;

	private ProjectFolder folder(String name) {
		ProjectFolder folder = new ProjectFolder(this);
		folder.setName(name);
		return folder;
	}

	public String getId() {
		return id;
	}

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

	public IProjectItem getParent() {
		return null;
	}

	public void setParent(IProjectItem parent) {
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getCurrentProjectPath() {
		return currentProjectPath;
	}

	public void setCurrentProjectPath(String currentProjectPath) {
		this.currentProjectPath = currentProjectPath;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isModified() {
		return modified;
	}

	public ProjectFolder getAgentsFolder() {
		return agentsFolder;
	}

	public ProjectFolder getDataPatternsFolder() {
		return dataPatternsFolder;
	}

	public ProjectFolder getCralwerFolder() {
		return crawlerFolder;
	}

	public ProjectFolder getNextPagePatternsFolder() {
		return nextPagePatternsFolder;
	}

	public ProjectFolder getDatasourceFolder() {
		return datasourceFolder;
	}

	public ProjectFolder[] getFolders() {
		return new ProjectFolder[] { agentsFolder, dataPatternsFolder, nextPagePatternsFolder, datasourceFolder,
				crawlerFolder };
	}

	public void addAgent(Agent agent) {
		agentsFolder.addItem(agent);
	}

	public Agent[] getAllAgents() {
		return ArrayHelper.toArray(agentsFolder.collect(Agent.class, new ArrayList<Agent>()), Agent.class);
	}

	public IPattern[] getAllPatterns() {
		java.util.List<IPattern> result = dataPatternsFolder.collect(IPattern.class, new ArrayList<IPattern>());
		return ArrayHelper.toArray(nextPagePatternsFolder.collect(IPattern.class, result), IPattern.class);
	}

	public IDatasource[] getAllDatasources() {
		return ArrayHelper.toArray(datasourceFolder.collect(IDatasource.class, new ArrayList<IDatasource>()),
				IDatasource.class);
	}

	public Agent getAgent(String name) {
		for (Agent agent : getAllAgents()) {
			if (name.equals(agent.getName())) {
				return agent;
			}
		}
		return null;
	}

	public Agent getAgentById(String id) {
		for (Agent agent : getAllAgents()) {
			if (id.equals(agent.getId())) {
				return agent;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
