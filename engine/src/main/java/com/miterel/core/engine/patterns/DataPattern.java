package com.miterel.core.engine.patterns;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.core.DefaultObjectChangeSupport;
import com.miterel.core.engine.IProjectItem;

/**
 * A data pattern over the page's DOM: an XPath selects the record nodes (relative to an enclosing record when it
 * starts with "."), and each field's XPath selects a value under a record node.
 */
public class DataPattern extends DefaultObjectChangeSupport implements IDataIteratorPattern {

	private String name;
	private String description;
	private String expression;
	private IProjectItem parent;
	private List<DataPatternField> fields = new ArrayList<DataPatternField>();

	public DataPattern(String name, String expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public IDataPatternField[] getFields() {
		return ArrayHelper.toArray(fields, IDataPatternField.class);
	}

	public DataPatternField addField(String name, String from) {
		DataPatternField field = new DataPatternField(name, from);
		fields.add(field);
		return field;
	}

	public DataPatternField getField(String name) {
		for (DataPatternField field : fields) {
			if (field.getName().equalsIgnoreCase(name)) {
				return field;
			}
		}
		return null;
	}

	public List<PatternMatch> findMatches(IBrowser browser, Node context) {
		List<PatternMatch> result = new ArrayList<PatternMatch>();
		for (Node node : browser.select(expression.startsWith(".") ? context : null, expression)) {
			result.add(new PatternMatch(this, node));
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
