package com.miterel.core.datasource.db;

import java.util.Properties;

/**
 * Microsoft SQL Server through jTDS. Auth mode 1 is Windows authentication (no user and password are sent), 2 a SQL
 * Server login.
 */
public class MSSQLDBDDataSourceDriver extends AbstractDBDataSourceDriver {

	public static final int AUTH_WINDOWS = 1;
	public static final int AUTH_SQL = 2;

	private int authMode = AUTH_SQL;

	public MSSQLDBDDataSourceDriver() {
		super(1433);
	}

	public int getAuthMode() {
		return authMode;
	}

	public void setAuthMode(int authMode) {
		this.authMode = authMode;
	}

	@Override
	protected String getDriverClassName() {
		return "net.sourceforge.jtds.jdbc.Driver";
	}

	@Override
	protected String getUrl(String catalog) {
		return "jdbc:jtds:sqlserver://" + getHost() + ":" + getPort() + (catalog == null ? "" : "/" + catalog);
	}

	@Override
	protected Properties getConnectionProperties() {
		return authMode == AUTH_WINDOWS ? new Properties() : super.getConnectionProperties();
	}

	@Override
	protected boolean isSystemCatalog(String name) {
		return "master".equalsIgnoreCase(name) || "model".equalsIgnoreCase(name) || "msdb".equalsIgnoreCase(name)
				|| "tempdb".equalsIgnoreCase(name) || "sys".equalsIgnoreCase(name)
				|| "INFORMATION_SCHEMA".equalsIgnoreCase(name);
	}

	public String getDBName() {
		return "MS SQL Server";
	}
}
