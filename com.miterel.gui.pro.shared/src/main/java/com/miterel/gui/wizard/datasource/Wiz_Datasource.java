package com.miterel.gui.wizard.datasource;

import com.google.common.collect.Maps;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.gui.utils.ProjectBuilder;
import com.miterel.gui.wizard.MyWizard;
import com.miterel.gui.wizard.MyWizardPage;

import java.util.Map;

/**
 * Wizard creating a data source for an agent of a project, or changing one. New: kind of data source, then the page
 * of that kind, then name and description. The kinds and their pages come from the subclass.
 */
public abstract class Wiz_Datasource extends MyWizard {

	private WD_NewDS wizardData;
	private Map<Integer, WP_DefaultConfigureDS> type2Page = Maps.newHashMap();
	private WP_DatasourceNameAndDesc wpDescription;

	/**
	 * @param agent the agent the data source belongs to; null offers all agents of the project
	 */
	public Wiz_Datasource(Project project, Agent agent) {
		super(Mode.mNew);
		wizardData = createWizardData();
		wizardData.setProject(project);
		wizardData.setAgent(agent);
		wizardData.agents = agent == null ? project.getAllAgents() : new Agent[] { agent };
		setWindowTitle("New Datasource");
	}

	public Wiz_Datasource(IDatasource datasource) {
		super(Mode.mEdit);
		wizardData = createWizardData();
		wizardData.edit = true;
		wizardData.datasource = datasource;
		wizardData.setProject(ProjectBuilder.getProject(datasource));
		wizardData.setAgent(datasource.getAgent());
		wizardData.agents = new Agent[] { datasource.getAgent() };
		wizardData.setName(datasource.getName());
		if (datasource instanceof AbstractDatasource)
			wizardData.setDescription(((AbstractDatasource) datasource).getDescription());
		setWindowTitle("Edit Datasource");
	}

	protected abstract WD_NewDS createWizardData();

	protected abstract void addExtraPages(WD_NewDS wdNewDS, WP_NewDSSelectFields wpSelectCaptures, MyWizardPage wpDescription, Map<Integer, WP_DefaultConfigureDS> type2Page);

	protected abstract void addExtraEdit(WD_NewDS wdNewDS, WP_NewDSSelectFields wpSelectCaptures, WP_DatasourceNameAndDesc wpDescription, Map<Integer, WP_DefaultConfigureDS> type2Page);

	protected abstract void fillExportTypes(WP_NewDSSelectType wpSelectDSType);

	protected abstract void buildDBDatasource();

	protected abstract void buildCustomDatasource();

	protected abstract void buildRSSDatasource();

	@Override
	public void addPages() {
		WP_NewDSSelectFields wpSelectCaptures = new WP_NewDSSelectFields(wizardData, type2Page);
		wpDescription = new WP_DatasourceNameAndDesc(wizardData);
		if (wizardData.edit) {
			addExtraEdit(wizardData, wpSelectCaptures, wpDescription, type2Page);
		}
		else {
			WP_NewDSSelectType wpSelectType = new WP_NewDSSelectType(wizardData);
			addPage(wpSelectType);
			addPage(wpSelectCaptures);
			addExtraPages(wizardData, wpSelectCaptures, wpDescription, type2Page);
			fillExportTypes(wpSelectType);
			if (type2Page.containsKey(5))
				wpSelectType.addOption(5, "Custom", "export the data into a text file built from templates", null, wpSelectCaptures);
		}
		addPage(wpDescription);
	}

	@Override
	public boolean canFinish() {
		return getContainer().getCurrentPage() == wpDescription && wpDescription.isPageComplete();
	}

	@Override
	protected void buildCommands() {
		switch (wizardData.getType()) {
		case 4:
			buildDBDatasource();
			break;
		case 5:
			buildCustomDatasource();
			break;
		case 6:
			buildRSSDatasource();
			break;
		default:
			throw new IllegalStateException("Unknown datasource type: " + wizardData.getType());
		}
	}

	public WD_NewDS getWizardData() {
		return wizardData;
	}
}
