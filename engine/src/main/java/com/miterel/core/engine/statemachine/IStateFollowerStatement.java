package com.miterel.core.engine.statemachine;

import com.miterel.core.engine.IStatement;

/**
 * A statement that may lead into another state.
 */
public interface IStateFollowerStatement extends IStatement {

	/**
	 * @return the link into the next state, null when the run stays in this state
	 */
	IStateLink getLink();

	void setLink(IStateLink link);
}
