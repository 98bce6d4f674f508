package com.miterel.gui.workspace.commands;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.utils.ProjectBuilder;

import java.text.MessageFormat;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.Assert;

/**
 * This command create new Custom Datasource
 */
public class CmdNewCustomDatasource extends AbstractCommand {

	private Project project;
	private AbstractDatasource datasource;

	public CmdNewCustomDatasource(Project project, AbstractDatasource datasource) {
		super("Create Custom Datasource");
		this.project = project;
		this.datasource = datasource;
	}

	public void execute() {
		Assert.isNotNull(datasource);
		Assert.isNotNull(project);
		ProjectBuilder.getInstance().addDatasource(project, datasource);
		log.info(MessageFormat.format("New datasource command executed, Custom datasource ''{0}'' added", datasource
				.getName()));
		datasource.getAgent().fireObjectChanged(this, Agent.PROP_DATASOURCE_ADDED);
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
