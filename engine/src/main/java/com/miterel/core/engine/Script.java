package com.miterel.core.engine;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statements.AbstractStatementContainer;

/**
 * The statements of a state, run in order when a run enters the state.
 */
public class Script extends AbstractStatementContainer implements IScript {

	private IState state;

	public IState getState() {
		return state;
	}

	public void setState(IState state) {
		this.state = state;
	}

	@Override
	public IState getOwnerState() {
		return state;
	}
}
