package com.miterel.core.engine.patterns;

import com.miterel.core.DefaultObjectChangeSupport;

public class DataPatternField extends DefaultObjectChangeSupport implements IDataPatternField {

	private String name;
	private String description;
	private String from;

	public DataPatternField(String name, String from) {
		this.name = name;
		this.from = from;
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

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		String old = this.from;
		this.from = from;
		fireObjectChanged(this, "from", old, from);
	}

	@Override
	public String toString() {
		return name;
	}
}
