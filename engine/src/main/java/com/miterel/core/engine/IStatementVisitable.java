package com.miterel.core.engine;

public interface IStatementVisitable {

	/**
	 * Visits this statement and then, depth first and in order, the statements it holds.
	 */
	void accept(IStatementVisitor visitor);
}
