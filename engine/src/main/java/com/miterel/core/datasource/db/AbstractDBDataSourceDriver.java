package com.miterel.core.datasource.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

import com.miterel.core.db.Column;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.db.Schema;
import com.miterel.core.db.Table;

/**
 * A driver that connects through a JDBC driver class (instantiated directly, so no DriverManager registration is
 * needed in OSGi) and reads schemas from the database's metadata.
 */
public abstract class AbstractDBDataSourceDriver implements IDBDataSourceDriver, Cloneable {

	private String host = "localhost";
	private int port;
	private String userName;
	private String userPassword;

	protected AbstractDBDataSourceDriver(int port) {
		this.port = port;
	}

	protected abstract String getDriverClassName();

	protected abstract String getUrl(String catalog);

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public String getDBLocation() {
		return host + ":" + port;
	}

	public Connection getConnection() throws SQLException {
		return getConnection(null);
	}

	public Connection getConnection(String catalog) throws SQLException {
		return connect(getUrl(catalog), getConnectionProperties());
	}

	protected Properties getConnectionProperties() {
		Properties props = new Properties();
		if (userName != null) {
			props.setProperty("user", userName);
		}
		if (userPassword != null) {
			props.setProperty("password", userPassword);
		}
		return props;
	}

	protected ClassLoader getDriverClassLoader() throws SQLException {
		return AbstractDBDataSourceDriver.class.getClassLoader();
	}

	protected Connection connect(String url, Properties props) throws SQLException {
		Driver driver;
		try {
			driver = (Driver) Class.forName(getDriverClassName(), true, getDriverClassLoader()).getDeclaredConstructor()
					.newInstance();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException("Cannot load the JDBC driver " + getDriverClassName() + ": " + e, e);
		}
		Connection connection = driver.connect(url, props);
		if (connection == null) {
			throw new SQLException("The driver " + getDriverClassName() + " does not accept " + url);
		}
		return connection;
	}

	/**
	 * @return the names of the databases on the server
	 */
	protected List<String> getCatalogs(Connection connection) throws SQLException {
		List<String> names = new ArrayList<String>();
		ResultSet rs = connection.getMetaData().getCatalogs();
		try {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} finally {
			rs.close();
		}
		return names;
	}

	protected boolean isSystemCatalog(String name) {
		return StringUtils.equalsIgnoreCase(name, "information_schema")
				|| StringUtils.equalsIgnoreCase(name, "performance_schema") || StringUtils.equalsIgnoreCase(name, "mysql")
				|| StringUtils.equalsIgnoreCase(name, "sys");
	}

	public ISchema[] getSchemas() throws SQLException {
		List<String> names;
		Connection connection = getConnection();
		try {
			names = getCatalogs(connection);
		} finally {
			connection.close();
		}
		List<ISchema> schemas = new ArrayList<ISchema>();
		for (String name : names) {
			if (!isSystemCatalog(name)) {
				try {
					schemas.add(getSchema(name));
				} catch (SQLException e) {
					// a database the user may not read is left out
				}
			}
		}
		return schemas.toArray(new ISchema[schemas.size()]);
	}

	public ISchema getSchema(String catalog) throws SQLException {
		Connection connection = getConnection();
		try {
			String name = null;
			for (String c : getCatalogs(connection)) {
				name = name == null && c.equalsIgnoreCase(StringUtils.trimToEmpty(catalog)) ? c : name;
			}
			if (name == null) {
				return null;
			}
			if (!StringUtils.equals(connection.getCatalog(), name)) {
				connection.close();
				connection = getConnection(name);
			}
			return readSchema(connection, name);
		} finally {
			connection.close();
		}
	}

	/**
	 * @return the catalog argument of the metadata calls for that database
	 */
	protected String metadataCatalog(String catalog) {
		return catalog;
	}

	protected Schema readSchema(Connection connection, String catalog) throws SQLException {
		DatabaseMetaData md = connection.getMetaData();
		Schema schema = new Schema(catalog);
		ResultSet rs = md.getTables(metadataCatalog(catalog), null, "%", new String[] { "TABLE" });
		try {
			while (rs.next()) {
				String dbSchema = rs.getString("TABLE_SCHEM");
				if (!isSystemCatalog(dbSchema) && !StringUtils.startsWith(dbSchema, "pg_")) {
					schema.addTable(dbSchema, rs.getString("TABLE_NAME"));
				}
			}
		} finally {
			rs.close();
		}
		for (ITable t : schema.getTables()) {
			Table table = (Table) t;
			rs = md.getColumns(metadataCatalog(catalog), table.getDbSchema(), table.getName(), "%");
			try {
				while (rs.next()) {
					String type = StringUtils.defaultString(rs.getString("TYPE_NAME")).toLowerCase();
					String def = StringUtils.defaultString(rs.getString("COLUMN_DEF")).toLowerCase();
					table.addColumn(rs.getString("COLUMN_NAME"), "YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT"))
							|| type.contains("serial") || def.startsWith("nextval(") || type.equals("identity"));
				}
			} finally {
				rs.close();
			}
		}
		for (ITable t : schema.getTables()) {
			Table table = (Table) t;
			rs = md.getImportedKeys(metadataCatalog(catalog), table.getDbSchema(), table.getName());
			try {
				while (rs.next()) {
					Table parent = schema.findTable(rs.getString("PKTABLE_NAME"));
					Column column = table.findColumn(rs.getString("FKCOLUMN_NAME"));
					if (parent != null && column != null) {
						column.setForeignKey(parent.findColumn(rs.getString("PKCOLUMN_NAME")));
					}
				}
			} finally {
				rs.close();
			}
		}
		return schema;
	}

	@Override
	public AbstractDBDataSourceDriver clone() {
		try {
			return (AbstractDBDataSourceDriver) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getDBName() + " " + getDBLocation();
	}
}
