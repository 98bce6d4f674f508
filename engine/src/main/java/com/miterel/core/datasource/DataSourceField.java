package com.miterel.core.datasource;

import com.miterel.core.engine.capture.ICaptureItem;

public class DataSourceField implements IDataSourceField {

	private String name;
	private ICaptureItem capture;

	public DataSourceField() {
	}

	public DataSourceField(String name, ICaptureItem capture) {
		this.name = name;
		this.capture = capture;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return capture == null ? null : capture.getDescription();
	}

	public ICaptureItem getCapture() {
		return capture;
	}

	public void setCapture(ICaptureItem capture) {
		this.capture = capture;
	}

	@Override
	public String toString() {
		return name;
	}
}
