/*
 * Supplies the toolbar text mode; the value returned is always FORCE_TEXT.
 */
package com.miterel.gui.apearence;

public class MyPreferences{
	
	/**
	 * Give back the toolbar text mode.
	 * @return {@link MyToolBarManager.ToolbarTextMode}.
	 */
	public static MyToolBarManager.ToolbarTextMode getToolbarTextMode()
	{
		return MyToolBarManager.ToolbarTextMode.FORCE_TEXT;
	}
	
}
