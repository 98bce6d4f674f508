package com.miterel.core.engine.statements;

import java.util.ArrayList;
import java.util.List;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.patterns.IDataIteratorPattern;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Captures the fields of a data pattern's records. Inside a loop over the same pattern it captures the loop's current
 * record; otherwise it goes over the records it finds on the page, each one a capture scope (a row).
 */
public class CaptureBlockStatement extends AbstractStatementContainer {

	private IDataIteratorPattern dataPattern;

	public CaptureBlockStatement(IDataIteratorPattern dataPattern) {
		this.dataPattern = dataPattern;
	}

	public IDataIteratorPattern getDataPattern() {
		return dataPattern;
	}

	public ICaptureStatement[] getChildren() {
		List<ICaptureStatement> result = new ArrayList<ICaptureStatement>();
		for (IStatement statement : getStatements()) {
			if (statement instanceof ICaptureStatement) {
				result.add((ICaptureStatement) statement);
			}
		}
		return ArrayHelper.toArray(result, ICaptureStatement.class);
	}

	public void addCaptureStatement(ICaptureStatement statement, int index) {
		addStatement(statement, index);
	}

	public void removeCaptureStatement(ICaptureStatement statement) {
		removeStatement(statement);
	}

	@Override
	public void execute(StateContext context) throws Exception {
		PatternMatch current = context.getCurrentMatch(this);
		if (current != null && current.getPattern() == dataPattern) {
			super.execute(context);
			return;
		}
		List<PatternMatch> matches = dataPattern.findMatches(context.getBrowser(), current == null ? null
				: current.getNode());
		for (PatternMatch match : matches) {
			context.getAgentContext().checkpoint();
			context.getAgentContext().beginScope();
			context.setCurrentMatch(match);
			try {
				super.execute(context);
			} finally {
				context.setCurrentMatch(current);
				context.getAgentContext().endScope(context);
			}
		}
	}
}
