/*
 * Registers one activator and four help pages with the welcome wizard registry, and each page is
 * paired with a condition. When its init is called, the activator stores the wizard's updater in
 * this filler's shared field and subscribes to task state changes, so every change calls update on
 * that updater; done unsubscribes. The page conditions read the perspective id and the active
 * editor. Two pages depend on whether the AgentTaskEditor's task is stopped or running, one
 * applies anywhere in the scheduler perspective, and one applies whenever an AgentTaskEditor is
 * active in any perspective.
 */
package com.miterel.gui.scheduler.perspective.wizard.help;

import com.miterel.gui.forms.wizard.help.IWelcomePageCondition;
import com.miterel.gui.forms.wizard.help.IWelcomeWizardActivator;
import com.miterel.gui.forms.wizard.help.IWelcomeWizardFiller;
import com.miterel.gui.forms.wizard.help.IWelcomeWizardUpdater;
import com.miterel.gui.forms.wizard.help.WelcomePageWizardPageRegistry;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditorInput;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.server.core.ifaces.ITask;

import java.rmi.RemoteException;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

public class SchedulerWelcomeWizardFiller implements IWelcomeWizardFiller {

	/**
	 * Set by the activator's init and never cleared, so it stays null until init runs and
	 * updateWizard does nothing before then.
	 */
	private IWelcomeWizardUpdater updater;

	private void updateWizard() {
		if (updater != null) {
			updater.update();
		}
	}

	public void fill() {

		// Activators for data state update

		WelcomePageWizardPageRegistry.getInstance().addActivator(new IWelcomeWizardActivator() {
			// Ignores which task changed; any state change only triggers a wizard update.
			ServerServiceAdapter listener = new ServerServiceAdapter() {

				@Override
				public void onTaskStateChanged(ITask task, String taskId) {
					updateWizard();
				}
			};

			public void init(IWorkbenchPage page, IWelcomeWizardUpdater updater) {
				SchedulerWelcomeWizardFiller.this.updater = updater;
				Activator.getServerSevice().addServerListener(listener);
			}

			public void done() {
				Activator.getServerSevice().removeServerListener(listener);
			}
		});

		
		// Pages for the agent task editor, chosen by the task state
		
		WelcomePageWizardPageRegistry
				.getInstance()
				.addPage(
						new DefaultSchedulerPage("agent_task_en.txt"),
						new IWelcomePageCondition() {

							public boolean accept(String perspectiveId, String viewId, IEditorPart editorPart) {
								// The perspective id is compared ignoring case and must not be
								// null.
								if (!perspectiveId.equalsIgnoreCase("com.miterel.gui.scheduler")) {
									return false;
								}

								if (!(editorPart instanceof AgentTaskEditor)) {
									return false;
								}
								// The cast assumes the editor's input is an AgentTaskEditorInput;
								// any other input type throws ClassCastException.
								AgentTaskEditorInput editorInput = (AgentTaskEditorInput) ((AgentTaskEditor) editorPart).getEditorInput();
								try {
									// Reading the state can throw RemoteException; a failed read
									// is treated as "not stopped", so the page is not offered.
									if (editorInput.getAgentTask().getState() != ITask.STATE_STOPPED) {
										return false;
									}
									return true;
								} catch (RemoteException e) {
									return false;
								}
							}
						});

		
		WelcomePageWizardPageRegistry
				.getInstance()
				.addPage(
						new DefaultSchedulerPage("agent_task_running_en.txt"),
						new IWelcomePageCondition() {

							public boolean accept(String perspectiveId, String viewId, IEditorPart editorPart) {
								if (!perspectiveId.equalsIgnoreCase("com.miterel.gui.scheduler")) {
									return false;
								}

								if (!(editorPart instanceof AgentTaskEditor)) {
									return false;
								}
								AgentTaskEditorInput editorInput = (AgentTaskEditorInput) ((AgentTaskEditor) editorPart).getEditorInput();
								try {
									// Same checks as the stopped-task page, but this page matches
									// only a running task, and a RemoteException again hides it.
									if (editorInput.getAgentTask().getState() != ITask.STATE_RUNNING) {
										return false;
									}
									return true;
								} catch (RemoteException e) {
									return false;
								}
							}
						});
		
		
		WelcomePageWizardPageRegistry
				.getInstance()
				.addPage(
						new DefaultSchedulerPage("sched_agent_en.txt"),
						new IWelcomePageCondition() {

							// Accepts any view or editor in the scheduler perspective, including
							// when editorPart is null.
							public boolean accept(String perspectiveId, String viewId, IEditorPart editorPart) {
								if (!perspectiveId.equalsIgnoreCase("com.miterel.gui.scheduler")) {
									return false;
								}
								return true;
							}
						});
		
		
		
		
		WelcomePageWizardPageRegistry
				.getInstance()
				.addPage(
						new DefaultSchedulerPage("back_to_scheduler_en.txt"),
						new IWelcomePageCondition() {

							public boolean accept(String perspectiveId, String viewId, IEditorPart editorPart) {
								// There is no perspective check here, and instanceof is false for
								// a null editor, so this page needs an active AgentTaskEditor.
								return editorPart instanceof AgentTaskEditor;
							}
						});

	}

}
