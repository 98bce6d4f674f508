package com.miterel.core.datasource.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.db.Column;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.db.Table;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.capture.BinaryData;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.IData;

/**
 * Writes each captured row into the chosen tables of a database: one INSERT a table, parent tables first; a foreign
 * key column takes the key of the row just inserted into the table it references; skipped and unmapped columns are
 * left to the database. The agent's DBOpenStatement and DBCloseStatement open and close the connection; a row that
 * comes while it is closed opens it again, and the end of the run closes it.
 */
public class DBDataSource extends AbstractDatasource {

	private IDBDataSourceDriver driver;
	private String catalog;
	private ISchema schema;
	private List<ITable> tables = new ArrayList<ITable>();
	private transient Connection connection;
	private transient int inserted;

	public IDBDataSourceDriver getDriver() {
		return driver;
	}

	public void setDriver(IDBDataSourceDriver driver) {
		this.driver = driver;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public ISchema getSchema() {
		return schema;
	}

	public void setSchema(ISchema schema) {
		this.schema = schema;
	}

	public void setTables(List<ITable> tables) {
		this.tables = new ArrayList<ITable>(tables);
	}

	/**
	 * @return the live collection of the tables that rows go into
	 */
	public Collection<ITable> getTablesLive() {
		return tables;
	}

	public synchronized void open(AgentContext context) throws SQLException {
		if (connection == null) {
			connection = driver.getConnection(catalog);
			context.log(Level.Info, "Data source '" + getName() + "': connected to " + driver.getDBName() + " "
					+ driver.getDBLocation() + "/" + StringUtils.defaultString(catalog));
		}
	}

	public synchronized void close(AgentContext context) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing anyway
			}
			connection = null;
			context.log(Level.Info, "Data source '" + getName() + "': " + inserted + " row(s) written, connection closed");
			inserted = 0;
		}
	}

	@Override
	public void runStarted(AgentContext context) throws Exception {
		close(context);
	}

	@Override
	public synchronized void rowReady(AgentContext context, DataSet.Row row) throws Exception {
		open(context);
		Map<ITable, Map<String, Object>> keys = new HashMap<ITable, Map<String, Object>>();
		for (ITable table : orderedTables()) {
			insert(table, row, keys);
		}
	}

	@Override
	public void runFinished(AgentContext context, AgentStatInfo info) throws Exception {
		close(context);
	}

	/**
	 * @return the tables, each after the tables its foreign keys reference
	 */
	List<ITable> orderedTables() {
		Set<ITable> ordered = new LinkedHashSet<ITable>();
		for (ITable table : tables) {
			addAfterParents(table, ordered, new LinkedHashSet<ITable>());
		}
		return new ArrayList<ITable>(ordered);
	}

	private void addAfterParents(ITable table, Set<ITable> ordered, Set<ITable> visiting) {
		if (ordered.contains(table) || !visiting.add(table)) {
			return;
		}
		for (IColumn column : table.getColums()) {
			if (column.getMode() == IColumn.MODE_FOREIGN_KEY && column.getForeighKey() != null
					&& tables.contains(column.getForeighKey().getTable())) {
				addAfterParents(column.getForeighKey().getTable(), ordered, visiting);
			}
		}
		ordered.add(table);
	}

	private void insert(ITable table, DataSet.Row row, Map<ITable, Map<String, Object>> keys) throws SQLException {
		List<String> names = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		boolean captured = false;
		for (IColumn column : table.getColums()) {
			if (column.getMode() == IColumn.MODE_FOREIGN_KEY && column.getForeighKey() != null) {
				Map<String, Object> parent = keys.get(column.getForeighKey().getTable());
				if (parent != null) {
					names.add(column.getName());
					values.add(parent.get(column.getForeighKey().getName().toLowerCase()));
				}
			} else if (column.getMode() == IColumn.MODE_MAPPED && column.getCapture() != null) {
				IData data = data(row, column.getCapture());
				captured |= data != null;
				names.add(column.getName());
				values.add(data instanceof BinaryData ? ((BinaryData) data).getData() : text(data));
			}
		}
		if (!captured) {
			return;
		}
		DatabaseMetaData md = connection.getMetaData();
		String q = StringUtils.trimToEmpty(md.getIdentifierQuoteString());
		StringBuilder sql = new StringBuilder("INSERT INTO ");
		if (table instanceof Table && ((Table) table).getDbSchema() != null) {
			sql.append(q).append(((Table) table).getDbSchema()).append(q).append('.');
		}
		sql.append(q).append(table.getName()).append(q).append(" (");
		for (int i = 0; i < names.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(q).append(names.get(i)).append(q);
		}
		sql.append(") VALUES (").append(StringUtils.repeat("?", ", ", names.size())).append(')');
		Map<String, Object> done = new HashMap<String, Object>();
		PreparedStatement ps = connection.prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS);
		try {
			for (int i = 0; i < values.size(); i++) {
				ps.setObject(i + 1, values.get(i));
				done.put(names.get(i).toLowerCase(), values.get(i));
			}
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			try {
				if (rs != null && rs.next()) {
					ResultSetMetaData rsmd = rs.getMetaData();
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						done.put(rsmd.getColumnName(i).toLowerCase(), rs.getObject(i));
					}
					// drivers that name the key column otherwise (e.g. "insert_id") give it to the generated column
					Object key = rs.getObject(1);
					for (IColumn column : table.getColums()) {
						if (column instanceof Column && ((Column) column).isGenerated()
								&& !done.containsKey(column.getName().toLowerCase())) {
							done.put(column.getName().toLowerCase(), key);
						}
					}
				}
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		} finally {
			ps.close();
		}
		keys.put(table, done);
		this.inserted++;
	}
}
