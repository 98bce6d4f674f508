/*
 * Toggles a wizard view through the command's toggle state. Each run flips the state, then either
 * shows the view and starts the welcome wizard in it, or hides the view.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.forms.wizard.help.WelcomeWizard;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.views.WizardView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;

public class SchedulerShowWizardHandler extends AbstractHandler implements IHandler {

	public static final String CMD_SHOW_WIZARD =
		"com.miterel.gui.commands.schedulerShowWizard";
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ICommandService commandService = 
				PlatformUI.getWorkbench().getService(ICommandService.class);
		Command command = commandService.getCommand(CMD_SHOW_WIZARD);
		// toggleCommandState returns the value from before the flip, so a former false means the
		// view is now opened and a former true means it is hidden.
		boolean current = HandlerUtil.toggleCommandState(command);
		boolean open = !current;
		
		IWorkbenchPage activePage = 
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Looked up before showView runs; only the hide branch uses it.
		IViewReference viewRef = activePage.findViewReference("com.miterel.gui.views.WizardView");
		
		if(open) {
			try {
				WizardView view = (WizardView)activePage.showView("com.miterel.gui.views.WizardView");
				view.startWizard(WelcomeWizard.instance());
			} catch(PartInitException e) {
				// A failure to create the view is shown in a dialog rather than thrown to the
				// command framework.
				Activator.showExceptionDialog(e);
			}
		} else {
			activePage.hideView(viewRef);
		}
		return null;
	}

}
