package com.miterel.core.engine.statements;

import java.util.ArrayList;
import java.util.List;

import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.patterns.IDataIteratorPattern;
import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Goes over the records that a data pattern finds on the current page.
 */
public class PatternIterator implements IIterator {

	private IDataIteratorPattern dataPattern;

	public PatternIterator(IDataIteratorPattern dataPattern) {
		this.dataPattern = dataPattern;
	}

	public IDataIteratorPattern getDataPattern() {
		return dataPattern;
	}

	public Object[] getVarNames() {
		List<String> names = new ArrayList<String>();
		names.add(Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR);
		for (IDataPatternField field : dataPattern.getFields()) {
			names.add(Var.VAR_LOCAL_PREFIX + field.getName());
		}
		return names.toArray();
	}

	public Object[] getItems(StateContext context, IStatement loop) {
		PatternMatch outer = context.getCurrentMatch(loop);
		return dataPattern.findMatches(context.getBrowser(), outer == null ? null : outer.getNode()).toArray();
	}
}
