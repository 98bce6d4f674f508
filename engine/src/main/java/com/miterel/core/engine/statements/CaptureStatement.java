package com.miterel.core.engine.statements;

import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Captures a field of the capture block's current record.
 */
public class CaptureStatement extends AbstractCaptureStatement {

	private IDataPatternField field;

	public CaptureStatement(IDataPatternField field) {
		this.field = field;
	}

	public IDataPatternField getField() {
		return field;
	}

	public String getFrom() {
		return field == null ? null : field.getName();
	}

	@Override
	public CaptureBlockStatement getParent() {
		return super.getParent() instanceof CaptureBlockStatement ? (CaptureBlockStatement) super.getParent() : null;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		PatternMatch match = context.getCurrentMatch(this);
		if (match != null) {
			capture(context, match.getValue(context.getBrowser(), field));
		}
	}
}
