package com.miterel.core.engine.statements;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import com.miterel.core.engine.IErrorSupport;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Fills a form field (the node that the path, an XPath, selects) with the value, or (param mode 2) with the value of the
 * param variable. A checkbox is checked when the value is true, on, yes or 1.
 */
public class InputStatement extends AbstractStatement implements IAjaxSupport, IErrorSupport {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_PASSWORD = 3;
	public static final int TYPE_CHECKBOX = 4;

	private int type = TYPE_TEXT;
	private String path;
	private String value;
	private int paramMode;
	private String paramVariable;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setParamMode(int paramMode) {
		this.paramMode = paramMode;
	}

	public void setParamVariable(String paramVariable) {
		this.paramVariable = paramVariable;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Node node = findNode(context, path);
		String v = StringUtils.defaultString(paramValue(context, paramMode, value, paramVariable));
		if (type == TYPE_CHECKBOX) {
			context.getBrowser().setChecked(node, v.matches("(?i)\\s*(true|on|yes|1)\\s*"));
		} else {
			context.getBrowser().setValue(node, v);
		}
	}
}
