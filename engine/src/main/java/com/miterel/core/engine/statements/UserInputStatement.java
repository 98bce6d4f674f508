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

	public void setParamName(String paramName) {
		String old = this.paramName;
		this.paramName = paramName;
		fireObjectChanged(this, "paramName", old, paramName);
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public void execute(StateContext context) throws Exception {
	}
}
