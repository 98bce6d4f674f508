package com.miterel.core;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.datasource.db.JDBCDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver2;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.core.db.IDBDataSourceDriver;

/**
 * The kinds of database that a DB data source can write to.
 */
public class DBDriversRegistry {

	public static class Item implements INamedItem {

		private final String name;
		private final String description;
		private final Class<? extends IDBDataSourceDriver> clazz;

		public Item(String name, String description, Class<? extends IDBDataSourceDriver> clazz) {
			this.name = name;
			this.description = description;
			this.clazz = clazz;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public Class<? extends IDBDataSourceDriver> getClazz() {
			return clazz;
		}

		public IDBDataSourceDriver create() {
			try {
				return clazz.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("Cannot create the driver " + clazz.getName(), e);
			}
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static final DBDriversRegistry INSTANCE = new DBDriversRegistry();

	private final Item[] items = {
			new Item("MySQL", "MySQL or MariaDB server", MySQLDBDDataSourceDriver.class),
			new Item("PostgreSQL", "PostgreSQL server", PostgresSQLDBDDataSourceDriver.class),
			new Item("MS SQL Server", "Microsoft SQL Server (jTDS driver)", MSSQLDBDDataSourceDriver.class),
			new Item("MS SQL Server 2", "Microsoft SQL Server (Microsoft JDBC driver)", MSSQLDBDDataSourceDriver2.class),
			new Item("JDBC", "Any database with a JDBC driver", JDBCDataSourceDriver.class) };

	public static DBDriversRegistry instance() {
		return INSTANCE;
	}

	public Item[] getItems() {
		return items.clone();
	}

	/**
	 * @return the item of exactly that driver class, null when there is none
	 */
	public Item findByClass(Class<? extends IDBDataSourceDriver> clazz) {
		for (Item item : items) {
			if (item.getClazz() == clazz) {
				return item;
			}
		}
		return null;
	}
}
