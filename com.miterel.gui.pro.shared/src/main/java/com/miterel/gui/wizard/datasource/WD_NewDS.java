package com.miterel.gui.wizard.datasource;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.gui.wizard.MyWizardData;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of the data source wizard: the kind of data source (type), the agent whose captures it stores, its fields,
 * name and description, and the settings of the custom text data source.
 */
public class WD_NewDS extends MyWizardData {

	private Project project;
	private Agent agent;
	public Agent[] agents = new Agent[0];
	public IDatasource datasource;
	private int type;
	private String name;
	private String description;
	private List<IDataSourceField> fields = new ArrayList<IDataSourceField>();

	public boolean customAppendData;
	public String customOutputFile;
	public Charset customEncoding = Charset.forName("utf-8");
	public String customHeaderTemplate;
	public String customFooterTemplate;
	public String customBodyTemplate;

	public WD_NewDS() {
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public Agent[] getAgents() {
		return agents;
	}

	public IDatasource getDatasource() {
		return datasource;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public List<IDataSourceField> getFields() {
		return fields;
	}

	public boolean isCustomAppendData() {
		return customAppendData;
	}

	public String getCustomOutputFile() {
		return customOutputFile;
	}

	public Charset getCustomEncoding() {
		return customEncoding;
	}

	public String getCustomHeaderTemplate() {
		return customHeaderTemplate;
	}

	public String getCustomFooterTemplate() {
		return customFooterTemplate;
	}

	public String getCustomBodyTemplate() {
		return customBodyTemplate;
	}
}
