/*
 * Acts as the plugin lifecycle entry point for the scheduler perspective. On start it records the
 * single instance, registers itself as welcome-wizard support, publishes an IMiteRelServerService
 * on the workbench and fills the scheduler welcome wizard. Static helpers then reach the instance,
 * images, the registered service and the active shell.
 */
package com.miterel.gui.scheduler.perspective;

import com.miterel.commons.utils.Assert;
import com.miterel.gui.forms.wizard.help.IWelcomeWizardSupport;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.scheduler.perspective.service.MiteRelServerService;
import com.miterel.gui.scheduler.perspective.wizard.help.SchedulerWelcomeWizardFiller;
import com.miterel.gui.views.WizardView;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.State;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin implements IWelcomeWizardSupport
{
    public static final String	PLUGIN_ID	= "com.miterel.gui.scheduler.perspective";

    /**
     * Set in start and cleared in stop, so getDefault returns null outside that window.
     */
    private static Activator	plugin;

    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // A second start without an intervening stop fails here, before any registration happens.
        Assert.isTrue(plugin == null);
        plugin = this;
        
        
        WizardView.addWelcomeWizardSupport(this);
        
    	// The cast to the internal Workbench type is what exposes registerService.
    	Workbench workbench = (Workbench) PlatformUI.getWorkbench();
    	IMiteRelServerService miteRelServerService = new MiteRelServerService();
		// getServerSevice later retrieves this instance through the workbench getService lookup by
		// the same interface class.
		workbench.registerService(IMiteRelServerService.class, miteRelServerService);
        
        new SchedulerWelcomeWizardFiller().fill();
    }

    public void stop(BundleContext context) throws Exception
    {
        plugin = null;
        super.stop(context);
    }

    public static Activator getDefault()
    {
        return plugin;
    }

    public static ImageDescriptor getImageDescriptor(String path)
    {
        return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
    }
    
	public static IMiteRelServerService getServerSevice() {
		return PlatformUI.getWorkbench().getService(IMiteRelServerService.class);
	}
	
    public static Shell getShell()
    {
    	// If the plugin is not started, getDefault returns null and this throws
    	// NullPointerException.
    	IWorkbenchWindow window = Activator.getDefault().getWorkbench().
																			getActiveWorkbenchWindow();
		return window == null ? null : window.getShell();
    }

    public static void showExceptionDialog(PartInitException e)
    {
    	e.printStackTrace();
    }

	public boolean isWizardActive() {
		ICommandService commandService = PlatformUI.getWorkbench().getService(ICommandService.class);
        Command command = commandService.getCommand("com.miterel.gui.commands.schedulerShowWizard");
        State state = command.getState("org.eclipse.ui.commands.toggleState");
        // A null toggle value would make this unboxing throw NullPointerException.
        return (Boolean)state.getValue();
	}
	
	@Override
	public void traceException(Exception ex) {
	}

	@Override
	public boolean availableInPerspective(String perspectiveID) {
		// Comparison ignores case, so any casing of the id matches.
		return ("com.miterel.gui.scheduler".equalsIgnoreCase(perspectiveID));
	}
}
