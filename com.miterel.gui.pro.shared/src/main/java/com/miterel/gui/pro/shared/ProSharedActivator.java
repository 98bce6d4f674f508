package com.miterel.gui.pro.shared;

import com.miterel.core.datasource.db.JDBCDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.MSSQLDBDDataSourceDriver2;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.gui.db.DBDriverPaneRegistry;
import com.miterel.gui.wizard.datasource.PaneJDBC;
import com.miterel.gui.wizard.datasource.PaneMSSQL;
import com.miterel.gui.wizard.datasource.PaneMSSQL2;
import com.miterel.gui.wizard.datasource.PaneMySQL;
import com.miterel.gui.wizard.datasource.PanePostgreSQL;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The activator of the shared Pro GUI bundle: registers the settings panes of the database drivers and keeps the
 * preferences of the bundle (mail settings).
 */
public class ProSharedActivator extends Plugin {

	public static final String PLUGIN_ID = "com.miterel.gui.pro.shared";

	private static ProSharedActivator plugin;
	private static IPreferenceStore preferenceStore;

	public ProSharedActivator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		registerDriverPanes();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ProSharedActivator getDefault() {
		return plugin;
	}

	/**
	 * Registers the panes of the five database drivers with the registry of the GUI, once per registry.
	 */
	public static synchronized void registerDriverPanes() {
		DBDriverPaneRegistry registry = DBDriverPaneRegistry.getInstance();
		if (registry.find(MySQLDBDDataSourceDriver.class) != null)
			return;
		registry.register(new DBDriverPaneRegistry.Item(MySQLDBDDataSourceDriver.class, PaneMySQL.class));
		registry.register(new DBDriverPaneRegistry.Item(PostgresSQLDBDDataSourceDriver.class, PanePostgreSQL.class));
		registry.register(new DBDriverPaneRegistry.Item(MSSQLDBDDataSourceDriver.class, PaneMSSQL.class));
		registry.register(new DBDriverPaneRegistry.Item(MSSQLDBDDataSourceDriver2.class, PaneMSSQL2.class));
		registry.register(new DBDriverPaneRegistry.Item(JDBCDataSourceDriver.class, PaneJDBC.class));
	}

	public static synchronized IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null)
			preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
		return preferenceStore;
	}
}
