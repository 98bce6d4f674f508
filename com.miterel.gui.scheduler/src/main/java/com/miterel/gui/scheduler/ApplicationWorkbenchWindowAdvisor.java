/*
 * Shapes the scheduler's main window and what follows its opening. Before opening it fixes the
 * size, status line, progress indicator and bars. After opening it schedules a UI job that
 * initialises licensing and updates the shell title, then opens the servers overview editor. A
 * second UI job shows or hides the wizard view according to the Activator setting and starts the
 * welcome wizard in it.
 */
package com.miterel.gui.scheduler;

import com.miterel.gui.forms.wizard.help.WelcomeWizard;
import com.miterel.gui.license.MiteRelLicenseManager;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.editors.ServersOverviewEditorInput;
import com.miterel.gui.shared.AbstractMiteRelDefinition;
import com.miterel.gui.utils.PlatformUtils;
import com.miterel.gui.views.WizardView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.progress.UIJob;

/**
 * Window advisor to add menus 
 *
 */
public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) 
	{
		super(configurer);
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) 
	{
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() 
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		configurer.setInitialSize(new Point(1650, 1000));
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		// With a single registered perspective the array length is 1, so the perspective bar stays
		// hidden.
		configurer.setShowPerspectiveBar(configurer.getWindow().getWorkbench().getPerspectiveRegistry().getPerspectives().length > 1);
		// Set before the window builds its bars so the perspective bar docks at the top right.
		PlatformUI.getPreferenceStore().setValue("DOCK_PERSPECTIVE_BAR", "TOP_RIGHT");
	}

	/**
	 * Methods called after Workbench will fully init. At this moment Display/Shells already available.
	 */
	public void postWindowOpen() 
	{
		IWorkbenchWindowConfigurer windowConfigurer = getWindowConfigurer();
		
		// Init security just after start.
		UIJob uiJob = new UIJob(Display.getDefault(), "Initialize Security") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				MiteRelLicenseManager.getInstance().initSecurity(AbstractMiteRelDefinition.getMiteRelProduct().getProductId());
				Shell activeShell = PlatformUtils.getActiveShell();
				MiteRelLicenseManager.getInstance().upateShellText(activeShell);
				return Status.OK_STATUS;
			}
		};
		// A non-user job runs without a progress dialog.
		uiJob.setUser(false);
		uiJob.schedule();
		
		IWorkbenchPage page = windowConfigurer.getWindow().getActivePage();
		try {
			// Opened directly, before either scheduled job runs; a PartInitException is only
			// passed to showExceptionDialog.
			page.openEditor(ServersOverviewEditorInput.DEFAULT_INPUT, "com.miterel.gui.scheduler.perspective.editors.ServersOverviewEditor");
		} 
		catch (PartInitException e) {
			SchedulerPlugin.showExceptionDialog(e);
		}
		// Deferred like the security job so the page and its views exist when the wizard view is
		// looked up.
		UIJob job = new UIJob(Display.getDefault(), "Starting Wizard") {
			public IStatus runInUIThread(IProgressMonitor monitor) 
			{
				showWizardViewIfNecessary(getWindowConfigurer());
				return Status.OK_STATUS;
			}
		};
		job.setUser(false);
		job.schedule();
	}
	
	private void showWizardViewIfNecessary(IWorkbenchWindowConfigurer windowConfig)
	{
		Boolean showRightView = Activator.getDefault().isWizardActive();
		WizardView wizardView = null;
		IWorkbenchPage page = windowConfig.getWindow().getActivePage();
		IViewReference vr = page.findViewReference("com.miterel.gui.views.WizardView");
		// View present and inactive: it is hidden. Present and active: the part is restored and
		// reused. Absent and active: it is opened. Absent and inactive: nothing happens.
		if(vr != null)
		{
			if(showRightView == false)
			{
				page.hideView(vr);
			}else{
				wizardView = (WizardView) vr.getPart(true);
			}
		}else{
			if(showRightView == true)
			{
				try {
					wizardView = (WizardView) page.showView("com.miterel.gui.views.WizardView");
				} catch (PartInitException e) {
					SchedulerPlugin.showExceptionDialog(e);
				}
			}
		}
		if(showRightView)
		{
			// Any Throwable from starting the welcome wizard goes to showExceptionDialog, so the
			// job still returns OK.
			try{
				wizardView.startWizard(WelcomeWizard.instance());
			}catch(Throwable t){
				SchedulerPlugin.showExceptionDialog(t);
			}
		}
	}
	
}
