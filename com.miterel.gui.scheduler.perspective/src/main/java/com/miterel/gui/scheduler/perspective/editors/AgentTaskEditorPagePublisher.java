/*
 * Shows an agent task's publishers as form sections and adds new FTP ones from a toolbar
 * drop-down. Each section lives both in the two-column page and in the wizard data's
 * publisherSections list. buildCommand asks every section for its command and appends the remove
 * commands queued by publisherRemoved, emptying that queue each time.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.scheduler.perspective.ImageResource;
import com.miterel.gui.scheduler.perspective.commands.CmdFTPPublisherRemove;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.ColumnLayoutData;
import org.eclipse.ui.forms.widgets.Section;

public class AgentTaskEditorPagePublisher extends AgentEditorFormPage{

	private Composite publisherContainer;
	
	/**
	 * Drop-down toolbar action: run does nothing, so sections are added only from its menu.
	 */
	private final class AddPublisher extends Action {

		private AddPublisher() {
			super("Add", ImageResource.getImageDescriptor("OBJ_ADD"));
			setMenuCreator(new IMenuCreator() {
				private Menu menu;

				public void dispose() {
					if (menu != null)
						menu.dispose();
				}

				@Override
				public Menu getMenu(Menu parent) {
					// No cascading form of this menu is offered.
					return null;
				}

				@Override
				public Menu getMenu(Control parent) {
					// The previous menu is disposed first, so each request builds a fresh menu and
					// at most one stays alive.
					dispose();
					menu = new Menu(parent);
					MenuItem item;
					item = new MenuItem(menu, SWT.PUSH);
					item.setText("Publish to FTP");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							addFTPSection();
						}
					});
					return menu;
				}
			});

		}

		public void run() {
		}
	}

	public AgentTaskEditorPagePublisher(FormEditor editor, final WizardData data) {
		super(editor, "publisher",  "Publisher", data);
	}
	
	@Override
	protected void fillMenuManager(IToolBarManager manager) {
		manager.add(new AddPublisher());
		manager.update(true);
	}
	
	/**
	 * Remove commands for sections that had a publisher, kept until the next buildCommand.
	 */
	private List<ICommand> removeCommands = Lists.newArrayList();
	
	@Override
	protected void createContent(final Composite parent) {
		publisherContainer = parent;
		
		ColumnLayout layout = new ColumnLayout();
		// Fixed at two columns; each section's layout data makes it fill its column.
		layout.minNumColumns = 2;
		layout.maxNumColumns = 2;

		parent.setLayout(layout);

		for (IPublisherSection publisherSection : getWizardData().publisherSections) {
			Section section = publisherSection.create(this, parent, toolkit, managedForm);
			ColumnLayoutData data = new ColumnLayoutData();
			data.horizontalAlignment = ColumnLayoutData.FILL;
			section.setLayoutData(data);					
		}
		
		
	}
	
	private void addFTPSection() {
		// The new section starts with a null publisher, so removing it later queues no command. It
		// joins the wizard data list, the page is laid out again, and the page is marked changed.
		FTPSection publisherSection = new FTPSection(getWizardData(), null);		
		Section section = publisherSection.create(this, publisherContainer, toolkit, managedForm);
		ColumnLayoutData data = new ColumnLayoutData();
		data.horizontalAlignment = ColumnLayoutData.FILL;
		section.setLayoutData(data);
		getWizardData().publisherSections.add(publisherSection);
		publisherContainer.layout();
		wizardDataChanged();
	}
	
	@Override
	protected void runPopulate() {
		
	}
	
	
	@Override
	protected ICommand[] buildCommand() {
		List<ICommand> cmds = Lists.newArrayList();
		for (IPublisherSection publisherSection : getWizardData().publisherSections) {
			ICommand cmd = publisherSection.getCommand();
			if(cmd!=null)
				cmds.add(cmd);
		}
		
		cmds.addAll(removeCommands);
		// Cleared after collecting, so each queued removal is returned by one buildCommand call
		// only.
		removeCommands.clear();
		
		return ArrayHelper.toArray(cmds, ICommand.class);
	}
	
	public void publisherRemoved(FTPSection publisherSection) {
		// Only a section with a publisher gets a remove command, but every removal marks the page
		// changed.
		if(publisherSection.getPublisher()!=null)
			removeCommands.add(new CmdFTPPublisherRemove(getWizardData().server, getWizardData().agentTask, publisherSection));
		wizardDataChanged();
	}

}
