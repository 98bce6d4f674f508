package com.miterel.core.db;

import com.miterel.core.engine.capture.ICaptureItem;

public class Column implements IColumn {

	private final Table table;
	private final String name;
	private final boolean generated;
	private ICaptureItem capture;
	private int mode;
	private IColumn foreignKey;

	/**
	 * @param generated true when the database fills the column itself (auto increment, serial): it starts skipped
	 */
	public Column(Table table, String name, boolean generated) {
		this.table = table;
		this.name = name;
		this.generated = generated;
		this.mode = generated ? MODE_SKIPPED : MODE_MAPPED;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public ITable getTable() {
		return table;
	}

	public boolean isGenerated() {
		return generated;
	}

	public ICaptureItem getCapture() {
		return capture;
	}

	public void setCapture(ICaptureItem capture) {
		this.capture = capture;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public IColumn getForeighKey() {
		return foreignKey;
	}

	public void setForeignKey(IColumn foreignKey) {
		this.foreignKey = foreignKey;
		this.mode = foreignKey == null ? MODE_MAPPED : MODE_FOREIGN_KEY;
	}

	@Override
	public String toString() {
		return name;
	}
}
