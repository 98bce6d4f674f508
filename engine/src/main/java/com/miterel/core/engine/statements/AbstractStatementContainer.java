package com.miterel.core.engine.statements;

import java.util.ArrayList;
import java.util.List;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitable;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Statements run in order.
 */
public abstract class AbstractStatementContainer extends AbstractStatement implements IStatementContainer {

	private List<IStatement> statements = new ArrayList<IStatement>();

	public IStatement[] getStatements() {
		return ArrayHelper.toArray(statements, IStatement.class);
	}

	public void addStatement(IStatement statement) {
		addStatement(statement, statements.size());
	}

	public void addStatement(IStatement statement, int index) {
		statement.setParent(this);
		statements.add(Math.max(0, Math.min(index, statements.size())), statement);
		fireObjectChanged(this, "statements", null, statement);
	}

	public void removeStatement(IStatement statement) {
		if (statements.remove(statement)) {
			fireObjectChanged(this, "statements", statement, null);
		}
	}

	public int findPos(IStatement statement) {
		return statements.indexOf(statement);
	}

	public boolean hasChildren() {
		return !statements.isEmpty();
	}

	@Override
	public void accept(IStatementVisitor visitor) {
		visitor.visit(this);
		for (IStatement statement : getStatements()) {
			if (statement instanceof IStatementVisitable) {
				((IStatementVisitable) statement).accept(visitor);
			} else {
				visitor.visit(statement);
			}
		}
	}

	@Override
	public void execute(StateContext context) throws Exception {
		executeRange(context, 0, statements.size());
	}

	/**
	 * Runs the statements from <code>from</code> (inclusive) to <code>to</code> (exclusive).
	 */
	protected void executeRange(StateContext context, int from, int to) {
		for (IStatement statement : statements.subList(from, to).toArray(new IStatement[0])) {
			context.execute(statement);
		}
	}
}
