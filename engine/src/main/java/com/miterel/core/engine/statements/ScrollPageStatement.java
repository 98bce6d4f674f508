package com.miterel.core.engine.statements;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * Scrolls the page to its end, which makes some pages load more.
 */
public class ScrollPageStatement extends AbstractStatement {

	@Override
	public void execute(StateContext context) throws Exception {
		context.getBrowser().scroll();
	}
}
