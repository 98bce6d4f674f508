/*
 * Sets up the scheduler perspective's initial page layout, which only makes the editor area
 * visible, and exposes its identifier as ID.
 */
package com.miterel.gui.scheduler.perspective;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class SchedulerPerspectiveFactory implements IPerspectiveFactory
	{
		public final static String ID = "com.miterel.gui.scheduler";
		
	    public void createInitialLayout(IPageLayout layout)
	    {
	      	layout.setEditorAreaVisible(true);
	    }
	}
