package com.miterel.core.engine.patterns;

import java.util.List;

import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.IProjectItem;

/**
 * A next-page pattern over the page's DOM: an XPath that selects the link (or button) to the next page.
 */
public class NextPagePattern implements INextPagePattern {

	private String name;
	private String description;
	private String expression;
	private IProjectItem parent;

	public NextPagePattern(String name, String expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpression() {
		return expression;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public Node findNext(IBrowser browser) {
		List<Node> nodes = browser.select(null, expression);
		return nodes.isEmpty() ? null : nodes.get(0);
	}

	@Override
	public String toString() {
		return name;
	}
}
