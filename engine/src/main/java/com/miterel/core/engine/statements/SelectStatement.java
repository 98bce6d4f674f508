package com.miterel.core.engine.statements;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Selects an option (by value or text) of the select element that the path (an XPath) selects: the option is the data,
 * or (param mode 2) the value of the variable that the data names; a multiple select takes a comma separated list.
 */
public class SelectStatement extends AbstractStatement implements IAjaxSupport, IErrorSupport {

	private String path;
	private String data;
	private boolean multiple;
	private int paramMode;

	public void setPath(String path) {
		this.path = path;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public void setParamMode(int paramMode) {
		this.paramMode = paramMode;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Node node = findNode(context, path);
		String v = StringUtils.defaultString(paramMode == 2 ? context.getVariable(data) : data);
		for (String option : multiple ? v.split(",") : new String[] { v }) {
			context.getBrowser().selectOption(node, option.trim());
		}
	}
}
