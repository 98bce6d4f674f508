/*
 * Handles the schedule-task command by opening a MyWizardDialog around a new Wiz_ScheduleTask, so
 * each run starts a fresh wizard. The dialog is parented on the Activator's shell rather than on a
 * shell taken from the event.
 */
package com.miterel.gui.scheduler.perspective.handlers;

import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.wizards.Wiz_ScheduleTask;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class ScheduleTaskHandler extends AbstractHandler implements IHandler {

	public static final String COMMAND_ID = "com.miterel.gui.scheduler.perspective.scheduleTask";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		MyWizardDialog wizard = new MyWizardDialog(Activator.getShell(), new Wiz_ScheduleTask());		
		wizard.open();
		return null;
	}

}
