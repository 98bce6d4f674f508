/*
 * Configures the scheduler workbench. It enables saving and restoring window state and tells the
 * server service the client is "Scheduler". It shows the debug console before startup when
 * debugging is on, and opens windows through ApplicationWorkbenchWindowAdvisor in the scheduler
 * perspective.
 */
package com.miterel.gui.scheduler;

import com.miterel.extensionpoint.definition.IMiteRelProduct;
import com.miterel.gui.components.debug.DebugConsole;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.shared.AbstractMiteRelDefinition;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.Workbench;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
	{
		return new ApplicationWorkbenchWindowAdvisor(configurer);
	}

	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
		configurer.setSaveAndRestore(true);
		Workbench workbench = (Workbench) configurer.getWorkbench();
		// Assumes the server service is already available from the workbench's service locator
		// when initialize runs.
		IMiteRelServerService service = workbench.getService(IMiteRelServerService.class);
		service.setClientName("Scheduler");
	}

	public void preStartup() 
	{
		if (DebugConsole.debug()) 
		{
			IMiteRelProduct product = AbstractMiteRelDefinition.getMiteRelProduct();
			// The console title joins the product name with its version and build separated by a
			// dot, in square brackets.
			DebugConsole.showWindow("DEBUG Console - MiteRel " + product.getProductName() + " ["
					+ product.getVersion() + "." + product.getBuild() + "]");
		}
	}
	
	public void postStartup() 
	{
	}

	public String getInitialWindowPerspectiveId() 
	{
		// Must equal the id under which the scheduler perspective is registered.
		return "com.miterel.gui.scheduler";
	}
	

}
