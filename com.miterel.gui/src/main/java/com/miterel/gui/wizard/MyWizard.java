/*
 * Base wizard whose finish step hands subclass-built commands to the shared command queue.
 * performFinish only schedules work on the standard display and returns true at once, so the
 * dialog closes before the commands run. The scheduled job calls buildCommands to fill the
 * commands list, queues and processes the list, then calls the commandQueueFinished hook.
 */
package com.miterel.gui.wizard;

import com.google.common.collect.Lists;
import com.miterel.gui.commands.CommandQueueManager;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.components.SWTUtil;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;

public abstract class MyWizard extends Wizard {
	
	
	
	public enum Mode {mNew, mEdit};
	
	
	protected List<ICommand> commands = Lists.newArrayList();
	
	protected Mode mode = Mode.mNew;



	public MyWizard(Mode mode) {
		this.mode = mode;
	}
	
	

	public MyWizard() {
		this(Mode.mNew);
	}



	@Override
	public boolean performFinish() {

		
		SWTUtil.getStandardDisplay().asyncExec(new Runnable(){

			@Override
			public void run()
			{

				buildCommands();
				
				CommandQueueManager.getInstance().addCommands(commands);
				
				CommandQueueManager.getInstance().processPendingCommands();
				
				commandQueueFinished();
				

			}});
		
		
		return true;
	}
	
	
	protected void commandQueueFinished() {};

	
	public void addCommand(ICommand command) {
		commands.add(command);
	}
	

	protected abstract void buildCommands();

}
