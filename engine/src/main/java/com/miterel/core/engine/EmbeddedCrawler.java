package com.miterel.core.engine;

/**
 * A crawler kept in the project, which crawler statements and captures name.
 */
public class EmbeddedCrawler implements IProjectItem {

	private String name;
	private String description;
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

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}
}
