package com.miterel.core.datasource.db;

/**
 * MySQL and MariaDB, through MariaDB Connector/J.
 */
public class MySQLDBDDataSourceDriver extends AbstractDBDataSourceDriver {

	public MySQLDBDDataSourceDriver() {
		super(3306);
	}

	@Override
	protected String getDriverClassName() {
		return "org.mariadb.jdbc.Driver";
	}

	@Override
	protected String getUrl(String catalog) {
		return "jdbc:mariadb://" + getHost() + ":" + getPort() + "/" + (catalog == null ? "" : catalog);
	}

	public String getDBName() {
		return "MySQL/MariaDB";
	}
}
