package com.miterel.core.engine.statements;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * Selects the radio button that the path (an XPath) selects.
 */
public class RadioInputStatement extends InputStatement {

	@Override
	public void execute(StateContext context) throws Exception {
		context.getBrowser().setChecked(findNode(context, getPath()), true);
	}
}
