package com.miterel.core.engine.statements;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Opens the connection of the agent's database data source (CmdNewDBDatasource puts it first in the init
 * state's script).
 */
public class DBOpenStatement extends AbstractStatement {

	private AbstractDatasource datasource;

	public AbstractDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(AbstractDatasource datasource) {
		this.datasource = datasource;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		if (datasource instanceof DBDataSource) {
			((DBDataSource) datasource).open(context.getAgentContext());
		}
	}
}
