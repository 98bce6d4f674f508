package com.miterel.core.datasource.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * PostgreSQL: a schema of the tool is a database of the server; its tables are those of the user's schemas.
 */
public class PostgresSQLDBDDataSourceDriver extends AbstractDBDataSourceDriver {

	public PostgresSQLDBDDataSourceDriver() {
		super(5432);
	}

	@Override
	protected String getDriverClassName() {
		return "org.postgresql.Driver";
	}

	@Override
	protected String getUrl(String catalog) {
		return "jdbc:postgresql://" + getHost() + ":" + getPort() + "/" + (catalog == null ? "postgres" : catalog);
	}

	@Override
	protected Properties getConnectionProperties() {
		Properties props = super.getConnectionProperties();
		// captured text goes into numeric and date columns too: the server converts it
		props.setProperty("stringtype", "unspecified");
		return props;
	}

	@Override
	protected List<String> getCatalogs(Connection connection) throws SQLException {
		List<String> names = new ArrayList<String>();
		ResultSet rs = connection.createStatement().executeQuery(
				"SELECT datname FROM pg_database WHERE datallowconn AND NOT datistemplate ORDER BY datname");
		try {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} finally {
			rs.getStatement().close();
		}
		return names;
	}

	@Override
	protected boolean isSystemCatalog(String name) {
		return super.isSystemCatalog(name) || "postgres".equals(name);
	}

	public String getDBName() {
		return "PostgreSQL";
	}
}
