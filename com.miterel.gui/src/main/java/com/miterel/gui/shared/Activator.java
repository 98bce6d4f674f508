package com.miterel.gui.shared;

import com.miterel.gui.MiteRelPlugin;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Access to the plug-in shared by the MiteRel programs and to the settings they share with the server
 * (mail accounts).
 */
public class Activator {

	public static final String SHARED_SERVER_SETTINGS_ID = "com.miterel.gui.shared";

	private static IPreferenceStore sharedServerSettings;

	private Activator() {
	}

	public static Plugin getDefault() {
		return MiteRelPlugin.getDefault();
	}

	public static synchronized IPreferenceStore getSharedServerSettings() {
		if (sharedServerSettings == null) {
			sharedServerSettings = new ScopedPreferenceStore(InstanceScope.INSTANCE, SHARED_SERVER_SETTINGS_ID);
		}
		return sharedServerSettings;
	}
}
