/*
 * Serves as the workbench presentation factory that builds the flat cool bar and tool bar
 * managers. The main tool bars use MyToolBarManager, so command items there get forced text. View
 * tool bars and tool bar contribution items keep the stock provisional classes.
 */
package com.miterel.gui.apearence;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.internal.provisional.action.CoolBarManager2;
import org.eclipse.jface.internal.provisional.action.ICoolBarManager2;
import org.eclipse.jface.internal.provisional.action.IToolBarContributionItem;
import org.eclipse.jface.internal.provisional.action.IToolBarManager2;
import org.eclipse.jface.internal.provisional.action.ToolBarContributionItem2;
import org.eclipse.jface.internal.provisional.action.ToolBarManager2;
import org.eclipse.swt.SWT;

/**
 * Extend the standard Eclipse behaviour.
 * <p>
 * Eclipse 4.x has no presentation factories: nothing calls this class any more. The text on the main tool bar's
 * command items comes from <code>mode="FORCE_TEXT"</code> on the tool bar contributions (plugin.xml of
 * com.miterel.gui.scheduler.perspective).
 */
public class MyPresentationFactory
{
	/**
	 * Application writes this into the presentation factory preference before the workbench is
	 * created, so it must match the id under which this factory is declared to the workbench.
	 */
	public static final String ID = "com.miterel.gui.apearence.myPresentationFactory"; //$NON-NLS-1$
		
	public ICoolBarManager2 createCoolBarManager()
	{
		return new CoolBarManager2(SWT.FLAT);
	}
	
	
	public IToolBarManager2 createToolBarManager()
	{
		return new MyToolBarManager(SWT.FLAT);
	}

	
	public IToolBarManager2 createViewToolBarManager()
	{
		// View tool bars keep plain ToolBarManager2, so forced text applies only to managers from
		// createToolBarManager. RIGHT places item text beside the icon, and WRAP lets items flow
		// onto new rows.
		return new ToolBarManager2(SWT.FLAT | SWT.RIGHT | SWT.WRAP);
	}
	
	public IToolBarContributionItem createToolBarContributionItem(IToolBarManager toolBarManager, String id)
	{
        return new ToolBarContributionItem2(toolBarManager, id); 
	}

}
