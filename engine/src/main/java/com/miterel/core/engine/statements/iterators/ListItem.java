package com.miterel.core.engine.statements.iterators;

/**
 * An item of a list loop.
 */
public class ListItem {

	private String value;

	public ListItem(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value;
	}
}
