package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Lists;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.scheduler.perspective.ImageResource;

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

/**
 * The Notifier page of the task editor: one section per notifier of the task (e-mail). It shows and edits what the
 * sections hold; nothing here sends mail.
 */
public class AgentTaskEditorPageNotifier extends AgentEditorFormPage {

	private Composite notifierContainer;

	private final class AddNotifier extends Action {

		private AddNotifier() {
			super("Add", ImageResource.getImageDescriptor("OBJ_ADD"));
			setMenuCreator(new IMenuCreator() {
				public void dispose() {
				}

				public Menu getMenu(Menu parent) {
					return null;
				}

				public Menu getMenu(Control parent) {
					Menu menu = new Menu(parent);
					MenuItem item = new MenuItem(menu, SWT.PUSH);
					item.setText("Notify by Email");
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							addEmailSection();
						}
					});
					return menu;
				}
			});
		}

		public void run() {
		}
	}

	public AgentTaskEditorPageNotifier(FormEditor editor, WizardData data) {
		super(editor, "notifier", "Notifier", data);
	}

	@Override
	protected void fillMenuManager(IToolBarManager manager) {
		manager.add(new AddNotifier());
	}

	@Override
	protected void createContent(Composite parent) {
		notifierContainer = parent;
		ColumnLayout layout = new ColumnLayout();
		layout.minNumColumns = 2;
		layout.maxNumColumns = 2;
		parent.setLayout(layout);

		for (INotifierSection notifierSection : getWizardData().notifySections) {
			Section section = notifierSection.create(this, parent, toolkit, managedForm);
			ColumnLayoutData data = new ColumnLayoutData();
			data.horizontalAlignment = ColumnLayoutData.FILL;
			section.setLayoutData(data);
		}
	}

	private void addEmailSection() {
		NotifyEmailSection notifierSection = new NotifyEmailSection(getWizardData(), null);
		Section section = notifierSection.create(this, notifierContainer, toolkit, managedForm);
		ColumnLayoutData data = new ColumnLayoutData();
		data.horizontalAlignment = ColumnLayoutData.FILL;
		section.setLayoutData(data);
		getWizardData().notifySections.add(notifierSection);
		notifierContainer.layout();
		managedForm.reflow(true);
		wizardDataChanged();
	}

	public void notifierRemoved(NotifyEmailSection notifierSection) {
		managedForm.reflow(true);
		wizardDataChanged();
	}

	@Override
	protected void runPopulate() {
	}

	@Override
	protected ICommand[] buildCommand() {
		List<ICommand> cmds = Lists.newArrayList();
		for (INotifierSection notifierSection : getWizardData().notifySections) {
			ICommand cmd = notifierSection.getCommand();
			if (cmd != null) {
				cmds.add(cmd);
			}
		}
		return ArrayHelper.toArray(cmds, ICommand.class);
	}
}
