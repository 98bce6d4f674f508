package com.miterel.core.engine.statements;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Marks where the agent's database data source is opened: the data source itself does its work when the run
 * starts, gets rows and ends.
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
	}
}
