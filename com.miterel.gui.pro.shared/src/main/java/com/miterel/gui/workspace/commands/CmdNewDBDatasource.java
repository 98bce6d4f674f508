/*
 * Registers a database datasource with a project and places a database open statement and a close
 * statement in the script of its agent's initial state. execute asserts that both constructor
 * inputs are non-null and adds the datasource through the project builder singleton. It then
 * inserts the open statement at index 0 and appends the close statement. Last, it fires a change
 * event on the agent.
 */
package com.miterel.gui.workspace.commands;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statements.DBCloseStatement;
import com.miterel.core.engine.statements.DBOpenStatement;
import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.utils.ProjectBuilder;

import java.text.MessageFormat;

import org.apache.commons.lang.NotImplementedException;
import org.eclipse.core.runtime.Assert;

/**
 * This command create new DB Datasource
 * 
 * 
 */
public class CmdNewDBDatasource extends AbstractCommand {

	private Project project;
	private AbstractDatasource datasource;

	public CmdNewDBDatasource(Project project, AbstractDatasource datasource) {
		super("Create DB Datasource");
		this.project = project;
		this.datasource = datasource;
	}

	public void execute() {
		Assert.isNotNull(datasource);
		Assert.isNotNull(project);
		ProjectBuilder.getInstance().addDatasource(project, datasource);
		log.info(MessageFormat.format("New datasource command executed, DB datasource ''{0}'' added", datasource
				.getName()));

		// We have to add open DB statement ..
		InitState openPointState = (InitState) datasource.getAgent().getInitialState();
		// The cast assumes the agent's initial state is an InitState; any other state type throws
		// ClassCastException.
		Script script = openPointState.getScriptOrCreateNew();
		DBOpenStatement openStatement = new DBOpenStatement();
		openStatement.setDatasource(datasource);
		// Index 0 puts the open statement ahead of every statement already in the script.
		script.addStatement(openStatement, 0);

		DBCloseStatement dbCloseStatement = new DBCloseStatement();
		dbCloseStatement.setDatasource(datasource);
		// With no index given, the close statement goes after the statements already in the
		// script.
		script.addStatement(dbCloseStatement);

		// Fired only after both statements are in place, so listeners see the finished script.
		datasource.getAgent().fireObjectChanged(this, Agent.PROP_DATASOURCE_ADDED);
	}

	public void revert() {
		throw new NotImplementedException();
	}

}
