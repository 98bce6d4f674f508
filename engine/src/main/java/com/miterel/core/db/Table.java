package com.miterel.core.db;

import java.util.ArrayList;
import java.util.List;

public class Table implements ITable {

	private final Schema schema;
	private final String dbSchema;
	private final String name;
	private final List<Column> columns = new ArrayList<Column>();

	public Table(Schema schema, String dbSchema, String name) {
		this.schema = schema;
		this.dbSchema = dbSchema;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public ISchema getSchema() {
		return schema;
	}

	/**
	 * @return the schema inside the database that holds the table (e.g. PostgreSQL's "public"), null when none is named
	 */
	public String getDbSchema() {
		return dbSchema;
	}

	public IColumn[] getColums() {
		return columns.toArray(new IColumn[columns.size()]);
	}

	public Column addColumn(String name, boolean generated) {
		Column column = new Column(this, name, generated);
		columns.add(column);
		return column;
	}

	public Column findColumn(String name) {
		for (Column column : columns) {
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
