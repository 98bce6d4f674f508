package com.miterel.core.engine;

/**
 * A statement that holds statements, run in order.
 */
public interface IStatementContainer extends IStatement, IStatementVisitable {

	IStatement[] getStatements();

	void addStatement(IStatement statement);

	void addStatement(IStatement statement, int index);

	void removeStatement(IStatement statement);

	/**
	 * @return the index of the statement, -1 when it is not here
	 */
	int findPos(IStatement statement);

	boolean hasChildren();
}
