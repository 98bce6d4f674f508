package com.miterel.core.db;

import java.util.ArrayList;
import java.util.List;

public class Schema implements ISchema {

	private final String name;
	private final List<Table> tables = new ArrayList<Table>();

	public Schema(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public ITable[] getTables() {
		return tables.toArray(new ITable[tables.size()]);
	}

	public Table addTable(String dbSchema, String name) {
		Table table = new Table(this, dbSchema, name);
		tables.add(table);
		return table;
	}

	/**
	 * @return the table of that name (ignoring case), null when there is none
	 */
	public Table findTable(String name) {
		for (Table table : tables) {
			if (table.getName().equalsIgnoreCase(name)) {
				return table;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
