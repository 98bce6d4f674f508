package com.miterel.core.db;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connects to one kind of database and reads its schemas (catalogs) from the database's metadata.
 */
public interface IDBDataSourceDriver {

	/**
	 * @return a new connection to the server (its default database)
	 */
	Connection getConnection() throws SQLException;

	/**
	 * @return a new connection to that database (catalog); the default one when it is null
	 */
	Connection getConnection(String catalog) throws SQLException;

	/**
	 * @return the database's tables and columns, foreign keys preset; null when there is no such database
	 */
	ISchema getSchema(String catalog) throws SQLException;

	ISchema[] getSchemas() throws SQLException;

	String getDBName();

	String getDBLocation();

	IDBDataSourceDriver clone();
}
