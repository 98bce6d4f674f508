package com.miterel.core.datasource.db;

import org.apache.commons.lang.StringUtils;

/**
 * Microsoft SQL Server through Microsoft's JDBC driver; <code>properties</code> are more connection properties
 * (<code>name=value;...</code>) appended to the URL.
 */
public class MSSQLDBDDataSourceDriver2 extends MSSQLDBDDataSourceDriver {

	private String properties;

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	@Override
	protected String getDriverClassName() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	protected String getUrl(String catalog) {
		StringBuilder url = new StringBuilder("jdbc:sqlserver://").append(getHost()).append(':').append(getPort());
		if (catalog != null) {
			url.append(";databaseName=").append(catalog);
		}
		if (getAuthMode() == AUTH_WINDOWS) {
			url.append(";integratedSecurity=true");
		}
		if (StringUtils.isNotBlank(properties)) {
			url.append(';').append(StringUtils.removeStart(properties.trim(), ";"));
		}
		return url.toString();
	}

	@Override
	public String getDBName() {
		return "MS SQL Server (Microsoft driver)";
	}
}
