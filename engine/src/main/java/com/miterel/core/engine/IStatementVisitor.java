package com.miterel.core.engine;

public interface IStatementVisitor {

	void visit(IStatement statement);
}
