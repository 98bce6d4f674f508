/*
 * Keeps the server's notification switches as boolean plugin preferences, persisted to a settings
 * file in the plugin state location. Construction loads that file, then installs defaults when
 * loading fails or the initialized flag is not set. Callers read switches through the named
 * accessors or the generic getBoolean and setBoolean, and must call save to write changes back.
 * Defaults are registered as defaults rather than values, which is what lets applyDefaults reset
 * the notify keys to them.
 */
package com.miterel.gui.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Preferences;

public class ServerPreferences {

	private static Log log = LogFactory.getLog(ServerPreferences.class);
	/**
	 * Flag key whose default initDefaults sets to true; the constructor reads it to decide whether
	 * defaults still need installing.
	 */
	private static final String INITIALIZED = "initialized"; //$NON-NLS-1$

	public static final String NOTIFY_CLIENT_CONNECTED = "client_connected"; //$NON-NLS-1$
	public static final String NOTIFY_CLIENT_DISCONNECTED = "client_disconnected"; //$NON-NLS-1$
	public static final String NOTIFY_AGENT_STARTED = "agent_started"; //$NON-NLS-1$
	public static final String NOTIFY_AGENT_COMPLETED = "agent_completed"; //$NON-NLS-1$
	public static final String NOTIFY_PUBLISH_COMPLETED = "publish_completed"; //$NON-NLS-1$

	private Preferences preferences = Activator.getDefault().getPluginPreferences();

	public ServerPreferences() {
		load();
		// After a failed load, initDefaults has already run, so this read returns the default true
		// and defaults are not installed a second time.
		if (!preferences.getBoolean(INITIALIZED)) {
			initDefaults();
		}
	}

	private void load() {
		File file = getSettingsFile();
		try {
			log.info("Load setting from " + file);
			// When getSettingsFile returns null, the stream constructor throws and the catch below
			// installs defaults.
			preferences.load(new FileInputStream(file));
		} catch (Exception e) {
			log.error("Failed to load setting to " + file + ", usings defaults");
			initDefaults();
		}
	}

	public void save() {
		File file = getSettingsFile();
		try {
			log.info("Save setting to " + file);
			preferences.store(new FileOutputStream(file), "MiteRel Server settings");
		} catch (Exception e) {
			log.error("Failed to save setting to " + file + ", cause: " + e.getLocalizedMessage());
		}
	}

	private File getSettingsFile() {
		IPath stateLocation = Activator.getDefault().getStateLocation();
		if (stateLocation == null) {
			return null;
		}

		String fileName = "server_settings.cfg";
		// Resolves to server_settings.cfg directly under the plugin state directory.
		return stateLocation.append(fileName).toFile();
	}

	public boolean isNotifyClientConnected() {
		return preferences.getBoolean(NOTIFY_CLIENT_CONNECTED);
	}

	public boolean isNotifyClientDisconnected() {
		return preferences.getBoolean(NOTIFY_CLIENT_DISCONNECTED);
	}

	public boolean isNotifyAgentStarted() {
		return preferences.getBoolean(NOTIFY_AGENT_STARTED);
	}

	public boolean isNotifyAgentCompleted() {
		return preferences.getBoolean(NOTIFY_AGENT_COMPLETED);
	}

	public void initDefaults() {
		preferences.setDefault(INITIALIZED, true);
		preferences.setDefault(NOTIFY_CLIENT_CONNECTED, true);
		preferences.setDefault(NOTIFY_CLIENT_DISCONNECTED, true);
		preferences.setDefault(NOTIFY_AGENT_STARTED, true);
		preferences.setDefault(NOTIFY_AGENT_COMPLETED, true);
		preferences.setDefault(NOTIFY_PUBLISH_COMPLETED, true);
	}

	/**
	 * Resets only the five notify keys and leaves the initialized flag as it is; the file changes
	 * only after save is called.
	 */
	public void applyDefaults() {
		preferences.setToDefault(NOTIFY_CLIENT_CONNECTED);
		preferences.setToDefault(NOTIFY_CLIENT_DISCONNECTED);
		preferences.setToDefault(NOTIFY_AGENT_STARTED);
		preferences.setToDefault(NOTIFY_AGENT_COMPLETED);
		preferences.setToDefault(NOTIFY_PUBLISH_COMPLETED);
	}

	/**
	 * Serves keys without a dedicated accessor, such as NOTIFY_PUBLISH_COMPLETED; a key with
	 * neither value nor default reads as false.
	 */
	public boolean getBoolean(String name) {
		return preferences.getBoolean(name);
	}

	public void setBoolean(String name, boolean value) {
		preferences.setValue(name, value);
	}

	public boolean getDefaultBoolean(String name) {
		return preferences.getDefaultBoolean(name);
	}

}
