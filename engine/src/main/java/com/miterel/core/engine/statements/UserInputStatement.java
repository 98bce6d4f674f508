package com.miterel.core.engine.statements;

import com.miterel.core.engine.IUserParam;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * A user parameter of the agent. A run sets the variable of the parameter's name, from the start, to the value the
 * run's parameter provider gives, else to the default value.
 */
public class UserInputStatement extends AbstractStatement implements IUserParam {

	private String paramName;
	private String defaultValue;

	public UserInputStatement() {
	}

	public UserInputStatement(String paramName, String defaultValue) {
		this.paramName = paramName;
		this.defaultValue = defaultValue;
	}

	public String getParamName() {
		return paramName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void execute(StateContext context) throws Exception {
	}
}
