package com.miterel.core.engine.statements;

import java.util.HashMap;
import java.util.Map;

import com.miterel.core.engine.statemachine.StateContext;

/**
 * A capture of something other than a page field: "capture_var" captures the variable named by the property
 * "var_name".
 */
public class SpecialCaptureStatement extends AbstractCaptureStatement {

	public static final String CAPTURE_VAR = "capture_var";
	public static final String VAR_NAME = "var_name";

	private String specialType;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public void setSpecialType(String specialType) {
		String old = this.specialType;
		this.specialType = specialType;
		fireObjectChanged(this, "special_type", old, specialType);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		Object old = properties.put(name, value);
		fireObjectChanged(this, "special_properties", old, value);
	}

	@Override
	public void execute(StateContext context) throws Exception {
		if (CAPTURE_VAR.equals(specialType)) {
			capture(context, context.getVariable((String) getProperty(VAR_NAME)));
		} else {
			super.execute(context);
		}
	}
}
