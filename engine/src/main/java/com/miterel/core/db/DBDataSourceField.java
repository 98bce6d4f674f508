package com.miterel.core.db;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A data source field that is a table column.
 */
public class DBDataSourceField implements IDataSourceField {

	private String name;
	private IColumn column;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return null;
	}

	public IColumn getColumn() {
		return column;
	}

	public void setColumn(IColumn column) {
		this.column = column;
	}

	public ICaptureItem getCapture() {
		return column == null ? null : column.getCapture();
	}

	@Override
	public String toString() {
		return name;
	}
}
