package com.miterel.core.engine;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * What a loop goes over.
 */
public interface IIterator {

	/**
	 * @return the names of the variables the loop sets for each item
	 */
	Object[] getVarNames();

	/**
	 * @return the items the loop goes over now, in order
	 */
	Object[] getItems(StateContext context, IStatement loop);
}
