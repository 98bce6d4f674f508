package com.miterel.gui.scheduler.perspective.editors;

import com.google.common.collect.Lists;
import com.miterel.gui.commands.CommandQueueManager;
import com.miterel.gui.commands.ICommand;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IFTPPublisher;
import com.miterel.gui.server.core.ifaces.IMyDate;
import com.miterel.gui.server.core.ifaces.INotifier;
import com.miterel.gui.server.core.ifaces.INotifyEmail;
import com.miterel.gui.server.core.ifaces.IPublisher;
import com.miterel.gui.server.core.ifaces.ISDCron;
import com.miterel.gui.server.core.ifaces.ISDDaily;
import com.miterel.gui.server.core.ifaces.ISDMonthly;
import com.miterel.gui.server.core.ifaces.ISDOneTime;
import com.miterel.gui.server.core.ifaces.ISDWeekly;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.ISchedulingDataWithFire;
import com.miterel.gui.server.core.ifaces.ITask;

import java.rmi.RemoteException;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Editor of one agent task of a server: pages Agent (project file and agent), Scheduler (kind, start, end,
 * repeat), Publisher (FTP) and Notifier (e-mail), and an outline with the schedule and its next firing dates.
 * The task is read into a {@link WizardData} when the editor opens; the pages edit that data, and Save sends the
 * pages' commands to the server.
 */
public class AgentTaskEditor extends FormEditor {

	public static final String ID = "com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor";

	private WizardData wizardData;

	private List<AgentEditorFormPage> editorPages = Lists.newArrayList();

	private OutlineContentPage outlinePage;

	private ServerServiceAdapter listener = new ServerServiceAdapter() {
		@Override
		public void onTaskNameChanged(ITask task, String taskId, String newName) {
			if (StringUtils.equals(taskId, wizardData.taskId)) {
				wizardData.taskName = newName;
				setPartName(newName);
			}
		}
	};

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		if (!(input instanceof AgentTaskEditorInput)) {
			throw new PartInitException("Invalid input: " + input);
		}
		super.init(site, input);
		wizardData = new WizardData(this);
		try {
			load((AgentTaskEditorInput) input);
		} catch (RemoteException e) {
			throw new PartInitException("Failed to read the task from the server: " + e.getLocalizedMessage(), e);
		}
		setPartName(wizardData.taskName);
		Activator.getServerSevice().addServerListener(listener);
	}

	/**
	 * Reads the task (and its schedule, publishers and notifiers) into the wizard data.
	 */
	protected void load(AgentTaskEditorInput input) throws RemoteException {
		IAgentTask task = input.getAgentTask();
		ServerInfo serverInfo = input.getServerInfo();
		wizardData.agentTask = task;
		wizardData.server = serverInfo != null && serverInfo.getSrv() != null ? serverInfo.getSrv() : task.getOwner();
		wizardData.taskId = task.getTaskId();
		wizardData.taskName = task.getName();
		wizardData.agentId = task.getAgentId();
		wizardData.agentName = task.getAgentName();
		wizardData.projectFileName = task.getProjectFileName();
		wizardData.projectId = task.getProjectId();
		wizardData.projectMode = task.getMode();

		ISchedulingData data = task.getSchedulingData();
		if (data != null) {
			if (data instanceof ISDOneTime) {
				wizardData.type = "one_time";
			} else if (data instanceof ISDDaily) {
				wizardData.type = "daily";
				wizardData.dailyRepaet = ((ISDDaily) data).getRepeatDay();
			} else if (data instanceof ISDWeekly) {
				wizardData.type = "weekly";
				wizardData.weeklyRepeat = ((ISDWeekly) data).getRepeatWeek();
				wizardData.weeklyDaysOfWeek = ((ISDWeekly) data).getDaysOfWeek();
			} else if (data instanceof ISDMonthly) {
				ISDMonthly monthly = (ISDMonthly) data;
				wizardData.type = "monthly";
				wizardData.monthlyMode = monthly.getMonthlyMode();
				wizardData.monthlyDay = monthly.getDay();
				wizardData.monthlyRank = monthly.getRank();
				wizardData.monthlyDayOfWeek = monthly.getDayOfWeek();
				wizardData.monthlyMonthsOfYear = monthly.getMonthsOfYear();
			} else if (data instanceof ISDCron) {
				wizardData.type = "cron";
			}
			wizardData.cronExpression = StringUtils.defaultString(data.getCronExpr());
			wizardData.mode = data.getMode();
			wizardData.repeatFor = data.getRepeatInterval();
			wizardData.repeatEvery = data.getRepeatEvery();
			wizardData.repeatMaxCount = data.getMaxRepeatCount();

			IMyDate start = data.getStartDate();
			if (start != null) {
				wizardData.startYear = start.getYear();
				wizardData.startMonth = start.getMonth();
				wizardData.startDay = start.getDay();
				wizardData.startHours = start.getHours();
				wizardData.startMinutes = start.getMinutes();
				wizardData.startSeconds = start.getSeconds();
			}
			IMyDate end = data.getEndDate();
			if (end != null) {
				wizardData.endYear = end.getYear();
				wizardData.endMonth = end.getMonth();
				wizardData.endDay = end.getDay();
				wizardData.endHours = end.getHours();
				wizardData.endMinutes = end.getMinutes();
				wizardData.endSeconds = end.getSeconds();
			}
			if (data instanceof ISchedulingDataWithFire) {
				IMyDate fireAt = ((ISchedulingDataWithFire) data).getFireAt();
				if (fireAt != null) {
					wizardData.fireHours = fireAt.getHours();
					wizardData.fireMinutes = fireAt.getMinutes();
					wizardData.fireSeconds = fireAt.getSeconds();
				}
			}
		}

		wizardData.publisherSections.clear();
		IPublisher[] publishers = task.getPublishers();
		if (publishers != null) {
			for (IPublisher publisher : publishers) {
				if (publisher instanceof IFTPPublisher) {
					wizardData.publisherSections.add(new FTPSection(wizardData, (IFTPPublisher) publisher));
				}
			}
		}
		wizardData.notifySections.clear();
		INotifier[] notifiers = task.getNotifiers();
		if (notifiers != null) {
			for (INotifier notifier : notifiers) {
				if (notifier instanceof INotifyEmail) {
					wizardData.notifySections.add(new NotifyEmailSection(wizardData, (INotifyEmail) notifier));
				}
			}
		}
	}

	@Override
	protected void addPages() {
		try {
			addEditorPage(new AgentTaskEditorPageProject(this, wizardData));
			addEditorPage(new AgentTaskEditorPageScheduler(this, wizardData));
			addEditorPage(new AgentTaskEditorPagePublisher(this, wizardData));
			addEditorPage(new AgentTaskEditorPageNotifier(this, wizardData));
		} catch (PartInitException e) {
			Activator.showExceptionDialog(e);
		}
	}

	private void addEditorPage(AgentEditorFormPage page) throws PartInitException {
		addPage(page);
		editorPages.add(page);
	}

	@Override
	protected void createPages() {
		super.createPages();
		// every page edits the same data: create them all, so Save sees the edits of pages not shown yet
		for (int i = 0; i < getPageCount(); i++) {
			setActivePage(i);
		}
		setActivePage(0);
	}

	public WizardData getWizardData() {
		return wizardData;
	}

	/**
	 * Called by a page that took an edit.
	 */
	void pageModified(AgentEditorFormPage page) {
		editorDirtyStateChanged();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		List<ICommand> commands = Lists.newArrayList();
		for (AgentEditorFormPage page : editorPages) {
			ICommand[] pageCommands = page.getCommands();
			if (pageCommands != null) {
				for (ICommand command : pageCommands) {
					if (command != null) {
						commands.add(command);
					}
				}
			}
		}
		for (ICommand command : commands) {
			CommandQueueManager.getInstance().addCommand(command);
		}
		CommandQueueManager.getInstance().processPendingCommands();
		for (AgentEditorFormPage page : editorPages) {
			page.saved();
		}
		editorDirtyStateChanged();
		refreshOutline();
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object getAdapter(Class adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			if (outlinePage == null) {
				outlinePage = new OutlineContentPage() {
					@Override
					public void createControl(Composite parent) {
						super.createControl(parent);
						refreshOutline();
					}
				};
			}
			return outlinePage;
		}
		return super.getAdapter(adapter);
	}

	/**
	 * Shows the task's schedule, as the server holds it, in the outline.
	 */
	public void refreshOutline() {
		if (outlinePage == null) {
			return;
		}
		try {
			outlinePage.fill(wizardData, wizardData.agentTask.getSchedulingData());
		} catch (RemoteException e) {
			Activator.getServerSevice().failedToExecuteServerMethod(e, wizardData.server);
		}
	}

	@Override
	public void dispose() {
		Activator.getServerSevice().removeServerListener(listener);
		super.dispose();
	}
}
