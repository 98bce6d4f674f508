package com.miterel.core.engine.statements;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Closes the connection of the agent's database data source, once the pending record has become a row
 * (CmdNewDBDatasource puts it last in the init state's script).
 */
public class DBCloseStatement extends AbstractStatement {

	private AbstractDatasource datasource;

	public AbstractDatasource getDatasource() {
		return datasource;
	}

	public void setDatasource(AbstractDatasource datasource) {
		this.datasource = datasource;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		context.getAgentContext().flush(context);
		if (datasource instanceof DBDataSource) {
			((DBDataSource) datasource).close(context.getAgentContext());
		}
	}
}
