package com.miterel.gui.utils;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * Base source provider with a helper for enabled/disabled state values.
 * 
 */
public abstract class MyAbstractSourceProvider extends AbstractSourceProvider {
	public static final String ENABLED = "enabled";
	public static final String DISABLED = "disabled";


	protected String str(boolean pEnable) {
		return pEnable ? ENABLED : DISABLED;
	}
}
