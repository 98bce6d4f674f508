package com.miterel.core.engine.statements.iterators;

import com.miterel.core.engine.IIterator;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.Var;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.LoopStatement;

/**
 * Goes over a fixed list of items ({@link ListItem}s or {@link com.miterel.core.engine.UrlItem}s).
 */
public class ListIterator implements IIterator {

	private Object[] items;

	public ListIterator(Object[] items) {
		this.items = items;
	}

	public void setArray(Object[] items) {
		this.items = items;
	}

	public Object[] getVarNames() {
		return new Object[] { Var.VAR_LOCAL_PREFIX + LoopStatement.LOOP_VAR };
	}

	public Object[] getItems(StateContext context, IStatement loop) {
		return items == null ? new Object[0] : items.clone();
	}
}
