package com.miterel.core.engine.statements;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Selects the option (by value or text) of the select element that the data's XPath selects; the option is the value,
 * or (param mode 2) the value of the variable it names; a multiple select takes a comma separated list.
 */
public class SelectStatement extends AbstractStatement implements IAjaxSupport, IErrorSupport {

	private String data;
	private String value;
	private boolean multiple;
	private int paramMode;
	private String paramVariable;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}

	public int getParamMode() {
		return paramMode;
	}

	public void setParamMode(int paramMode) {
		this.paramMode = paramMode;
	}

	public String getParamVariable() {
		return paramVariable;
	}

	public void setParamVariable(String paramVariable) {
		this.paramVariable = paramVariable;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Node node = findNode(context, data);
		String v = StringUtils.defaultString(paramValue(context, paramMode, value, paramVariable));
		for (String option : multiple ? v.split(",") : new String[] { v }) {
			context.getBrowser().selectOption(node, option.trim());
		}
	}
}
