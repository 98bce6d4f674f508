package com.miterel.core.datasource.db;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Any JDBC driver: its class is loaded from the extra jars (or the engine's own class path); the URL carries the
 * database and, where needed, the credentials.
 */
public class JDBCDataSourceDriver extends AbstractDBDataSourceDriver {

	private String clazz;
	private String url;
	private List<String> extraJars = new ArrayList<String>();

	public JDBCDataSourceDriver() {
		super(0);
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return the live list of jar paths that hold the driver
	 */
	public List<String> getExtraJars() {
		return extraJars;
	}

	@Override
	protected String getDriverClassName() {
		return clazz;
	}

	@Override
	protected String getUrl(String catalog) {
		return url;
	}

	@Override
	protected ClassLoader getDriverClassLoader() throws SQLException {
		List<URL> urls = new ArrayList<URL>();
		for (String jar : extraJars) {
			try {
				urls.add(new File(jar).toURI().toURL());
			} catch (MalformedURLException e) {
				throw new SQLException("Bad driver jar " + jar, e);
			}
		}
		return new URLClassLoader(urls.toArray(new URL[urls.size()]), super.getDriverClassLoader());
	}

	@Override
	public Connection getConnection(String catalog) throws SQLException {
		Connection connection = super.getConnection(catalog);
		if (catalog != null && !catalog.equals(connection.getCatalog())) {
			try {
				connection.setCatalog(catalog);
			} catch (SQLException e) {
				// the URL names the database
			}
		}
		return connection;
	}

	@Override
	protected java.util.List<String> getCatalogs(Connection connection) throws SQLException {
		List<String> names = super.getCatalogs(connection);
		if (names.isEmpty()) {
			names.add(StringUtils.defaultIfEmpty(connection.getCatalog(), "default"));
		}
		return names;
	}

	@Override
	protected String metadataCatalog(String catalog) {
		return "default".equals(catalog) ? null : catalog;
	}

	public String getDBName() {
		return "JDBC";
	}

	@Override
	public String getDBLocation() {
		return url;
	}

	@Override
	public JDBCDataSourceDriver clone() {
		JDBCDataSourceDriver copy = (JDBCDataSourceDriver) super.clone();
		copy.extraJars = new ArrayList<String>(extraJars);
		return copy;
	}
}
