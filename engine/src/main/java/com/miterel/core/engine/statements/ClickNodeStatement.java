package com.miterel.core.engine.statements;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Clicks a node of the page, then follows its link (if any) into the next state. Without data it clicks the current
 * record's link.
 */
public class ClickNodeStatement extends AbstractStatement implements IPageActionStatement, IStateFollowerStatement,
		IBrowserConfigurationSupport, IAjaxSupport {

	private int mode = MODE_NODE;
	private String data;
	private IStateLink link;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		int old = this.mode;
		this.mode = mode;
		fireObjectChanged(this, "mode", old, mode);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		String old = this.data;
		this.data = data;
		fireObjectChanged(this, "data", old, data);
	}

	public IStateLink getLink() {
		return link;
	}

	public void setLink(IStateLink link) {
		this.link = link;
	}

	@Override
	public void execute(StateContext context) throws Exception {
		Node node;
		if (StringUtils.isBlank(data)) {
			PatternMatch match = context.getCurrentMatch(this);
			if (match == null) {
				throw new IllegalStateException("nothing to click");
			}
			node = match.getNode();
			if (!"a".equalsIgnoreCase(node.getNodeName()) && !context.getBrowser().select(node, ".//a").isEmpty()) {
				node = context.getBrowser().select(node, ".//a").get(0);
			}
		} else if (mode == MODE_TEXT) {
			node = findNode(context, "//a[normalize-space(.)='" + data.trim().replace("'", "") + "']");
		} else {
			node = findNode(context, data);
		}
		Object page = context.getBrowser().getPage();
		if (context.getBrowser().click(node)) {
			context.getAgentContext().pageLoaded();
		}
		context.follow(link, page);
	}
}
