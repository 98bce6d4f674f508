package com.miterel.core.engine.statements;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * Waits a while (a stop ends the wait).
 */
public class PauseStatement extends AbstractStatement {

	private int delay = 1000;

	public void setDelay(int delay) {
		this.delay = delay;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		context.getAgentContext().sleep(delay);
	}
}
