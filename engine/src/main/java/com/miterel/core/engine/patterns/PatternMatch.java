package com.miterel.core.engine.patterns;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;

/**
 * A record that a data pattern found on a page.
 */
public class PatternMatch {

	private final IDataIteratorPattern pattern;
	private final Node node;

	public PatternMatch(IDataIteratorPattern pattern, Node node) {
		this.pattern = pattern;
		this.node = node;
	}

	public IDataIteratorPattern getPattern() {
		return pattern;
	}

	public Node getNode() {
		return node;
	}

	/**
	 * @return the field's value in this record (links made absolute), null when the record has none
	 */
	public String getValue(IBrowser browser, IDataPatternField field) {
		if (StringUtils.isBlank(field.getFrom())) {
			return StringUtils.trim(browser.getText(node));
		}
		List<Node> nodes = browser.select(node, field.getFrom());
		if (nodes.isEmpty()) {
			return null;
		}
		Node value = nodes.get(0);
		if (value instanceof Attr) {
			String name = ((Attr) value).getName();
			String text = StringUtils.trim(value.getNodeValue());
			return "href".equalsIgnoreCase(name) || "src".equalsIgnoreCase(name) ? browser.resolveUrl(text) : text;
		}
		return StringUtils.trim(browser.getText(value));
	}

	/**
	 * @return the address that the record links to: its own or its first link's, null when it has none
	 */
	public String getUrl(IBrowser browser) {
		Node link = node;
		if (!(link instanceof Element) || !((Element) link).hasAttribute("href")) {
			List<Node> links = browser.select(node, ".//a[@href]");
			link = links.isEmpty() ? null : links.get(0);
		}
		return link == null ? null : browser.resolveUrl(((Element) link).getAttribute("href"));
	}

	/**
	 * @return the record's text
	 */
	public String getText(IBrowser browser) {
		return StringUtils.trim(browser.getText(node));
	}
}
