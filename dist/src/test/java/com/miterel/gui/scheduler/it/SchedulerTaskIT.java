package com.miterel.gui.scheduler.it;

import static com.miterel.gui.scheduler.it.TestWorkbench.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormText;
import java.util.Map;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statements.PauseStatement;
import com.miterel.gui.commands.CommandQueueManager;
import com.miterel.gui.components.DefaultPathComposite;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.commands.CmdAbstractSchedule;
import com.miterel.gui.scheduler.perspective.commands.CmdAbstractScheduleWithFire;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleCron;
import com.miterel.gui.scheduler.perspective.commands.CmdSchduleDaily;
import com.miterel.gui.forms.wizard.FormWizard;
import com.miterel.gui.forms.wizard.help.WelcomePageWizardPageRegistry;
import com.miterel.gui.scheduler.perspective.wizard.help.DefaultSchedulerPage;
import com.miterel.gui.views.WizardView;
import com.miterel.gui.scheduler.perspective.editors.AgentTaskEditor;
import com.miterel.gui.scheduler.perspective.editors.FTPSection;
import com.miterel.gui.scheduler.perspective.handlers.TaskActivityState;
import com.miterel.gui.scheduler.perspective.service.LogMessage;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.views.ServerView;
import com.miterel.gui.scheduler.perspective.wizards.RepeatFor;
import com.miterel.gui.server.ServerProcess;
import com.miterel.gui.server.TestFtpServer;
import com.miterel.gui.server.core.ifaces.*;

/**
 * The scheduler's task jobs (scheduling, folders and tasks, start, pause and stop, the task editor, the dialogs, the
 * wizard view) behind the licence check, driven as a user drives them, against a server started here.
 */
@ExtendWith(SchedulerWorkbench.class)
public class SchedulerTaskIT {

	private static Object site;
	private static File dir;
	private static File shop;
	private static ServerProcess process;
	private static IMiteRelServer server;
	private static ServerInfo info;
	private static TreeViewer viewer;

	@BeforeAll
	static void startServer() throws Exception {
		dir = Files.createTempDirectory("ws4sched").toFile();
		// the test site (engine test jar) lives on the class path, outside the workbench's bundles
		Class<?> siteClass = ClassLoader.getSystemClassLoader().loadClass("com.miterel.core.engine.TestSite");
		site = siteClass.getConstructor().newInstance();
		shop = (File) siteClass.getMethod("saveProject", File.class).invoke(site, dir);
		process = new ServerProcess(new File(dir, "workspace"));
		server = process.startAndConnect();
		info = Activator.getServerSevice().getServers()[0];
		ServerView view = (ServerView) page().showView(ServerView.ID);
		Field field = ServerView.class.getDeclaredField("viewer");
		field.setAccessible(true);
		viewer = (TreeViewer) field.get(view);
		Activator.getServerSevice().connect(info);
		waitUntil("connected", 30, () -> info.isConnected());
	}

	@AfterAll
	static void stopServer() throws Exception {
		page().closeAllEditors(false);
		Activator.getServerSevice().disconnect(info);
		process.kill();
		site.getClass().getMethod("stop").invoke(site);
	}

	// ---- the server view as a user works it

	private static TreeItem item(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (label.equals(item.getText())) {
				return item;
			}
			TreeItem found = item(item.getItems(), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Selects the tree node with the label, as a click on it does. */
	private static Object select(String label) throws Exception {
		viewer.refresh();
		viewer.expandAll();
		TreeItem item = item(viewer.getTree().getItems(), label);
		assertNotNull(item, "no node " + label);
		viewer.setSelection(new StructuredSelection(item.getData()), true);
		return item.getData();
	}

	/** Chooses an entry of the server view's context menu. */
	private static void menu(String text) {
		Menu menu = viewer.getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (MenuItem item : menu.getItems()) {
			if (text.equals(item.getText())) {
				assertTrue(item.isEnabled(), text + " is disabled");
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		fail("no menu entry " + text);
	}

	private static void answer(String title, final String text, final String button) {
		onShell(title, new ShellAction() {
			public void run(Shell shell) {
				if (text != null) {
					findAll(shell, Text.class).get(0).setText(text);
				}
				click(find(shell, Button.class, button));
			}
		});
	}

	private static IGroup schedulerGroup() throws Exception {
		return server.getConfiguration().getSchedulerGroup();
	}

	private static IGroupItem child(IGroup group, String name) throws Exception {
		for (IGroupItem item : group.getItems()) {
			if (name.equals(item.getName())) {
				return item;
			}
		}
		return null;
	}

	private static String log() {
		StringBuilder log = new StringBuilder();
		for (LogMessage message : new ArrayList<LogMessage>(Activator.getServerSevice().getAllMessages())) {
			log.append(message.getMessage()).append('\n');
		}
		return log.toString();
	}

	/** A task of the agent, made by the scheduler's own command, as the wizard makes one. */
	private static IAgentTask task(CmdAbstractSchedule cmd, IGroup group, File file, String agent) throws Exception {
		List<String> before = names(group);
		Project project = new ProjectSerializer().load(file.getPath());
		cmd.setProjectFileName(file.getPath());
		cmd.setProjectId(project.getId());
		cmd.setAgentId(project.getAgent(agent).getId());
		cmd.setAgentName(agent);
		cmd.setTaskMode(IAgentTask.MODE_FILE);
		cmd.setStartDate(2032, 1, 29);
		cmd.setStartTime(0, 0, 0);
		if (cmd instanceof CmdAbstractScheduleWithFire) {
			((CmdAbstractScheduleWithFire) cmd).setFireAtTime(0, 0, 3);
		}
		CommandQueueManager.getInstance().addCommandAndProcess(cmd);
		for (IGroupItem item : group.getItems()) {
			if (!before.contains(item.getName())) {
				return (IAgentTask) item;
			}
		}
		throw new AssertionError("no task made");
	}

	private static IAgentTask dailyTask(IGroup group, File file, String agent) throws Exception {
		CmdSchduleDaily cmd = new CmdSchduleDaily(info.getSrv(), group);
		cmd.setRepeat(1);
		return task(cmd, group, file, agent);
	}

	/** The shop project whose agent waits a minute first. */
	private static File slowProject() throws Exception {
		File file = new File(dir, "slow.zws");
		if (!file.exists()) {
			Project project = new ProjectSerializer().load(shop.getPath());
			PauseStatement wait = new PauseStatement();
			wait.setDelay(60000);
			((Script) project.getAgent("products").getInitialState().getScriptOrCreate()).addStatement(wait, 0);
			new ProjectSerializer().save(project, file.getPath());
		}
		return file;
	}

	/** The text a form text shows. */
	private static String text(FormText text) throws Exception {
		Object model = field(text, "model");
		return (String) model.getClass().getMethod("getAccessibleText").invoke(model);
	}

	private static List<String> names(IGroup group) throws Exception {
		List<String> names = new ArrayList<String>();
		for (IGroupItem item : group.getItems()) {
			names.add(item.getName());
		}
		return names;
	}

	// ---- the schedule wizard

	private static void next(Shell shell) {
		click(find(shell, Button.class, IDialogConstants.NEXT_LABEL));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		Class<?> type = o.getClass();
		while (!Arrays.asList(type.getDeclaredFields()).stream().anyMatch(f -> f.getName().equals(name))) {
			type = type.getSuperclass();
		}
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** Goes through the schedule wizard: project file and agent, method, the kind's page, Finish. */
	private static void schedule(final String method) throws Throwable {
		ShellWatch watch = onShell("Schedule Task", new ShellAction() {
			public void run(Shell shell) throws Exception {
				WizardDialog dialog = (WizardDialog) shell.getData();
				Object first = dialog.getCurrentPage();
				((com.miterel.gui.components.DefaultPathComposite) field(first, "filePathComposite")).setText(shop.getPath());
				final Combo agents = ((ComboViewer) field(first, "agentsViewer")).getCombo();
				final ProgressIndicator progress = findAll(shell, ProgressIndicator.class).get(0);
				waitUntil("agents", 30, () -> agents.getItemCount() == 2 && !progress.isVisible());
				agents.select(Arrays.asList(agents.getItems()).indexOf("products"));
				agents.notifyListeners(SWT.Selection, new Event());
				next(shell);
				find(shell, Label.class, method).notifyListeners(SWT.MouseDown, new Event());
				next(shell);
				Object page = dialog.getCurrentPage();
				if (method.equals("Daily")) {
					((ComboViewer) field(page, "viewer")).setSelection(new StructuredSelection(new RepeatFor(3)));
				} else if (method.equals("Weekly")) {
					Button sunday = find(shell, Button.class, "Sunday");
					sunday.setSelection(false);
					click(sunday);
				} else if (method.equals("Use Cron")) {
					((Text) field(page, "txtExpression")).setText("0 0 12 * * ?");
					find(shell, Button.class, "Never").setSelection(false);
					Button end = find(shell, Button.class, "On specific date");
					end.setSelection(true);
					click(end);
					Button repeat = find(shell, Button.class, "Repeat on interval");
					repeat.setSelection(true);
					click(repeat);
				}
				click(find(shell, Button.class, IDialogConstants.FINISH_LABEL));
			}
		});
		select(schedulerGroup().getName());
		menu("Add Task");
		watch.check();
	}

	@Test
	public void theScheduleWizardPutsATaskOfEveryKindOnTheServer() throws Throwable {
		String[] methods = { "Daily", "Weekly", "Monthly", "One Time Only", "Use Cron" };
		final IGroup group = schedulerGroup();
		for (String method : methods) {
			final int count = group.getItems().length;
			List<String> before = names(group);
			schedule(method);
			waitUntil("the " + method + " task", 30, () -> group.getItems().length == count + 1);
			IAgentTask task = null;
			for (IGroupItem item : group.getItems()) {
				if (!before.contains(item.getName())) {
					task = (IAgentTask) item;
				}
			}
			assertEquals("products", task.getAgentName());
			assertEquals(shop.getPath(), task.getProjectFileName());
			ISchedulingData data = task.getSchedulingData();
			if (method.equals("Daily")) {
				assertEquals(3, ((ISDDaily) data).getRepeatDay());
			} else if (method.equals("Weekly")) {
				assertEquals(126, ((ISDWeekly) data).getDaysOfWeek());
			} else if (method.equals("Monthly")) {
				assertEquals(4095, ((ISDMonthly) data).getMonthsOfYear());
			} else if (method.equals("One Time Only")) {
				assertTrue(data instanceof ISDOneTime);
			} else {
				assertEquals("0 0 12 * * ?", ((ISDCron) data).getCronExpr());
				// the end date and the repeat the user chose reach the server
				assertEquals(3, data.getMode() & 3);
				assertTrue(data.getEndDate().getYear() >= 2026);
			}
			server.getTaskManager().removeTask(task);
		}
	}

	@Test
	public void theScheduleWizardForgetsTheAgentOfTheProjectBefore() throws Throwable {
		// a project of one agent: the wizard takes it at once
		final File one = new File(dir, "one.zws");
		Project project = new Project();
		Agent agent = new Agent();
		agent.setName("reports");
		project.addAgent(agent);
		new ProjectSerializer().save(project, one.getPath());
		ShellWatch watch = onShell("Schedule Task", shell -> {
			final IWizardPage first = ((WizardDialog) shell.getData()).getCurrentPage();
			DefaultPathComposite path = field(first, "filePathComposite");
			final Combo agents = ((ComboViewer) field(first, "agentsViewer")).getCombo();
			path.setText(one.getPath());
			waitUntil("its agent", 30, () -> first.isPageComplete());
			// then a project of two: none is taken until the user picks one
			path.setText(shop.getPath());
			waitUntil("its agents", 30, () -> agents.getItemCount() == 2);
			assertFalse(first.isPageComplete());
			shell.close();
		});
		select(schedulerGroup().getName());
		menu("Add Task");
		watch.check();
	}

	// ---- folders and tasks in the server view

	@Test
	public void foldersAndTasksAreAddedRenamedAndDeletedInTheServerView() throws Throwable {
		final IGroup root = schedulerGroup();
		select(root.getName());
		ShellWatch watch = onShell("Add Folder", new ShellAction() {
			public void run(Shell shell) {
				findAll(shell, Text.class).get(0).setText("Reports");
				click(find(shell, Button.class, IDialogConstants.OK_LABEL));
			}
		});
		menu("Add Folder");
		watch.check();
		final IGroup folder = (IGroup) child(root, "Reports");
		assertNotNull(folder);

		select("Reports");
		watch = onShell("Rename Folder", new ShellAction() {
			public void run(Shell shell) {
				findAll(shell, Text.class).get(0).setText("Weekly reports");
				click(find(shell, Button.class, IDialogConstants.OK_LABEL));
			}
		});
		menu("Rename");
		watch.check();
		assertEquals("Weekly reports", folder.getName());

		IAgentTask task = dailyTask(folder, shop, "products");
		select(task.getName());
		watch = onShell("Remove Task", new ShellAction() {
			public void run(Shell shell) {
				click(find(shell, Button.class, IDialogConstants.YES_LABEL));
			}
		});
		menu("Delete");
		watch.check();
		assertEquals(0, folder.getItems().length);

		dailyTask(folder, shop, "products");
		select("Weekly reports");
		watch = onShell("Remove Folder", new ShellAction() {
			public void run(Shell shell) {
				click(find(shell, Button.class, IDialogConstants.YES_LABEL));
			}
		});
		menu("Delete Folder");
		watch.check();
		assertNull(child(root, "Weekly reports"));
		assertEquals(0, folder.collectAllTasks().length);
	}

	// ---- start, pause and stop

	private static final String SAVE = "com.miterel.gui.scheduler.perspective.saveTask";

	private static boolean enabled(String command) {
		return PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(command).isEnabled();
	}

	private static void execute(String command) throws Exception {
		assertTrue(enabled(command), command + " is disabled");
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
	}

	private static AgentTaskEditor edit(String task) throws Exception {
		select(task);
		menu("Edit");
		waitUntil("the task editor", 10, () -> page().getActiveEditor() instanceof AgentTaskEditor);
		return (AgentTaskEditor) page().getActiveEditor();
	}

	@Test
	public void tasksAreStartedPausedAndStopped() throws Throwable {
		IGroup root = schedulerGroup();
		// started from the server view's menu, a task runs its agent in a client
		final String quick = dailyTask(root, shop, "products").getName();
		select(quick);
		menu("Start");
		waitUntil("the run", 120, () -> log().contains("Task '" + quick + "' stopped"));
		assertTrue(log().contains("Task '" + quick + "' started, agent - 'products'"), log());

		// a slow run, from the task editor's tool bar: the commands follow the task's state
		final String slow = dailyTask(root, slowProject(), "products").getName();
		edit(slow);
		assertFalse(enabled(TaskActivityState.PAUSE_TASK));
		assertFalse(enabled(TaskActivityState.STOP_TASK));
		execute(TaskActivityState.START_TASK);
		waitUntil("started", 60, () -> log().contains("Task '" + slow + "' started"));
		waitUntil("pause enabled", 20, () -> enabled(TaskActivityState.PAUSE_TASK));
		assertFalse(enabled(TaskActivityState.START_TASK));
		execute(TaskActivityState.PAUSE_TASK);
		waitUntil("paused", 20, () -> log().contains("'products' paused"));
		execute(TaskActivityState.STOP_TASK);
		waitUntil("stopped", 30, () -> log().contains("Task '" + slow + "' stopped"));
		waitUntil("start enabled", 20, () -> enabled(TaskActivityState.START_TASK));
		page().closeAllEditors(false);
	}

	// ---- the task editor

	/** Adds an FTP section to the editor's Publisher page, as its Add drop-down does, for ws4 at localhost. */
	private static FTPSection ftpSection(AgentTaskEditor editor) throws Exception {
		Object publisher = editor.findPage("publisher");
		java.lang.reflect.Method add = publisher.getClass().getDeclaredMethod("addFTPSection");
		add.setAccessible(true);
		add.invoke(publisher);
		FTPSection ftp = (FTPSection) ((List<?>) field(editor.getWizardData(), "publisherSections")).get(0);
		((Text) field(ftp, "txtHost")).setText("localhost");
		((Text) field(ftp, "txtName")).setText("ws4");
		return ftp;
	}

	@Test
	public void theTaskEditorsPagesSaveWhatTheyShow() throws Throwable {
		IAgentTask task = dailyTask(schedulerGroup(), shop, "products");
		AgentTaskEditor editor = edit(task.getName());
		assertFalse(editor.isDirty());
		// Project: a folder on the way of a typed path is not loaded
		((com.miterel.gui.components.DefaultPathComposite) field(editor.findPage("project"), "filePathComposite"))
				.setText(shop.getParent());
		assertFalse(editor.isDirty());

		// Scheduler: the start date shows as the server holds it (29 February), the repeat is edited
		Object scheduler = editor.findPage("scheduler");
		// a click on the kind that the page shows is no edit
		click(SchedulerTaskIT.<Map<String, Button>> field(field(scheduler, "optionsComposite"), "buttons").get("daily"));
		assertFalse(editor.isDirty());
		DateTime start = field(scheduler, "dtStartDate");
		assertEquals(Arrays.asList(2032, 1, 29), Arrays.asList(start.getYear(), start.getMonth(), start.getDay()));
		ComboViewer repeat = field(field(scheduler, "schedDaily"), "viewerRepeat");
		repeat.setSelection(new StructuredSelection(new RepeatFor(5)));

		// Project: another agent of the file
		final Combo agents = ((ComboViewer) field(editor.findPage("project"), "agentsViewer")).getCombo();
		waitUntil("agents", 30, () -> agents.getItemCount() == 2);
		agents.select(Arrays.asList(agents.getItems()).indexOf("pages"));
		agents.notifyListeners(SWT.Selection, new Event());

		// Publisher: an FTP section
		((DefaultPathComposite) field(ftpSection(editor), "fpDataDir")).setText("/reports");

		// Notifier: an e-mail section shows (it sends nothing)
		Object notifier = editor.findPage("notifier");
		java.lang.reflect.Method add = notifier.getClass().getDeclaredMethod("addEmailSection");
		add.setAccessible(true);
		add.invoke(notifier);
		assertEquals(1, ((List<?>) field(editor.getWizardData(), "notifySections")).size());

		assertTrue(editor.isDirty());
		execute(SAVE);
		assertFalse(editor.isDirty());
		ISDDaily data = (ISDDaily) task.getSchedulingData();
		assertEquals(5, data.getRepeatDay());
		assertEquals(Arrays.asList(2032, 1, 29),
				Arrays.asList(data.getStartDate().getYear(), data.getStartDate().getMonth(), data.getStartDate().getDay()));
		assertEquals("pages", task.getAgentName());
		IFTPPublisher saved = (IFTPPublisher) task.getPublishers()[0];
		assertEquals(Arrays.asList("localhost", "ws4", "/reports"),
				Arrays.asList(saved.getHost(), saved.getUserName(), saved.getDataPath()));

		// the outline shows the task's schedule with its next firing dates
		ContentOutline outline = (ContentOutline) page().showView("org.eclipse.ui.views.ContentOutline");
		assertSame(editor.getAdapter(IContentOutlinePage.class), outline.getCurrentPage());
		final FormText dates = field(outline.getCurrentPage(), "previewText");
		final FormText schedule = field(outline.getCurrentPage(), "schedulerText");
		waitUntil("the schedule and its firing dates", 20, () -> text(schedule).contains("every 5th day")
				&& text(schedule).contains("Feb 29") && text(dates).split("2032").length == 6);
		page().closeAllEditors(false);
	}

	// ---- the FTP publisher's connection and folder browser

	/** Opens the folder at the path in the FTP browser's tree, as a click on its arrow does; its files once listed. */
	private static List<String> open(Tree tree, String... path) throws Exception {
		TreeItem[] items = tree.getItems();
		TreeItem folder = null;
		for (String name : path) {
			folder = item(items, name);
			items = folder.getItems();
		}
		final TreeItem opened = folder;
		Event expand = new Event();
		expand.item = opened;
		tree.notifyListeners(SWT.Expand, expand);
		waitUntil("the files of " + opened.getText(), 20, () -> opened.getItemCount() > 0 && opened.getItem(0).getData() != null);
		List<String> names = new ArrayList<String>();
		for (TreeItem item : opened.getItems()) {
			names.add(item.getText());
		}
		return names;
	}

	/**
	 * Watches for the FTP browser and runs the action on it once no listing runs: not inside a listing's own event
	 * loop, whose dialog buttons stay disabled until the action returns. Check the watch in [0] once it closed.
	 */
	private static ShellWatch[] onBrowser(final ShellAction action) {
		final ShellWatch[] watch = new ShellWatch[1];
		watch[0] = onShell("FTP Server", new ShellAction() {
			public void run(Shell shell) throws Throwable {
				if (SchedulerTaskIT.<Long> field(shell.getData(), "activeRunningOperations").longValue() > 0) {
					watch[0] = onShell("FTP Server", this);
				} else {
					action.run(shell);
				}
			}
		});
		return watch;
	}

	private static List<String> top(Tree tree) {
		List<String> names = new ArrayList<String>();
		for (TreeItem item : tree.getItems()) {
			names.add(item.getText());
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void theFtpSectionBrowsesTheServersFoldersAndDisconnects() throws Throwable {
		// a real FTP server on localhost; the section connects to the FTP port, 21
		File home = new File(dir, "ftp");
		new File(home, "reports/2024/01").mkdirs();
		new File(home, "archive/old").mkdirs();
		DefaultFtpServer ftp = (DefaultFtpServer) TestFtpServer.start(home, 21);
		try {
			final FtpStatistics stats = ftp.getServerContext().getFtpStatistics();
			FTPSection ftpSection = ftpSection(edit(dailyTask(schedulerGroup(), shop, "products").getName()));
			((Text) field(ftpSection, "txtPassword")).setText("secret");
			final Button disconnect = field(ftpSection, "btnDisconnect");
			click((Button) field(ftpSection, "btnConnect"));
			waitUntil("connected", 20, () -> disconnect.isEnabled());
			assertEquals(1, stats.getCurrentConnectionNumber());

			// folders open in any order and at any depth, each with its own files; the chosen one's path is taken
			DefaultPathComposite dataDir = field(ftpSection, "fpDataDir");
			ShellWatch[] watch = onBrowser(shell -> {
				Tree tree = findAll(shell, Tree.class).get(0);
				waitUntil("the folders", 20, () -> tree.getItemCount() == 2);
				assertEquals(Arrays.asList("2024"), open(tree, "reports"));
				assertEquals(Arrays.asList("old"), open(tree, "archive"));
				assertEquals(Arrays.asList("01"), open(tree, "reports", "2024"));
				((TreeViewer) field(shell.getData(), "tree")).setSelection(
						new StructuredSelection(item(tree.getItems(), "2024").getData()));
				click(find(shell, Button.class, IDialogConstants.OK_LABEL));
			});
			click(dataDir.getBtn());
			watch[0].check();
			assertEquals("/reports/2024", dataDir.getText());
			// opened again, the browser starts at the login folder
			watch = onBrowser(shell -> {
				Tree tree = findAll(shell, Tree.class).get(0);
				waitUntil("the folders", 20, () -> tree.getItemCount() > 0);
				assertEquals(Arrays.asList("archive", "reports"), top(tree));
				click(find(shell, Button.class, IDialogConstants.CANCEL_LABEL));
			});
			click(((DefaultPathComposite) field(ftpSection, "fpFilesDir")).getBtn());
			watch[0].check();

			click(disconnect);
			waitUntil("the connection closed", 20, () -> stats.getCurrentConnectionNumber() == 0);
		} finally {
			page().closeAllEditors(false);
			ftp.stop();
		}
	}

	// ---- the firing dates and preview dialogs

	@Test
	public void firingDatesAreTestedAndATaskIsPreviewed() throws Throwable {
		// an agent whose name holds markup characters
		final File file = new File(dir, "new.zws");
		Project project = new ProjectSerializer().load(shop.getPath());
		project.getAgent("products").setName("products <new>");
		new ProjectSerializer().save(project, file.getPath());
		CmdSchduleCron cmd = new CmdSchduleCron(info.getSrv(), schedulerGroup());
		cmd.setCronExpr("0 0 12 * * ?");
		AgentTaskEditor editor = edit(task(cmd, schedulerGroup(), file, "products <new>").getName());

		ShellWatch watch = onShell("Test Scheduler", new ShellAction() {
			public void run(Shell shell) throws Exception {
				final org.eclipse.swt.widgets.List list = findAll(shell, org.eclipse.swt.widgets.List.class).get(0);
				waitUntil("the firing dates", 20, () -> list.getItemCount() == 10 && list.getItem(0).contains("12:00:00"));
				((Text) field(shell.getData(), "txtCronExpression")).setText("0 30 6 * * ?");
				waitUntil("the new firing dates", 20, () -> list.getItemCount() == 10 && list.getItem(9).contains("06:30:00"));
				click(find(shell, Button.class, IDialogConstants.CLOSE_LABEL));
			}
		});
		click((Button) field(field(editor.findPage("scheduler"), "schedCron"), "btnTest"));
		watch.check();

		watch = onShell("Preivew Task", new ShellAction() {
			public void run(Shell shell) throws Exception {
				String text = text(findAll(shell, FormText.class).get(0));
				assertTrue(text.contains("products <new>") && text.contains(file.getPath()) && text.contains("0 0 12 * * ?"), text);
				click(find(shell, Button.class, IDialogConstants.OK_LABEL));
			}
		});
		for (IContributionItem item : ((FormPage) editor.findPage("scheduler")).getManagedForm().getForm().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && "Preview".equals(((ActionContributionItem) item).getAction().getText())) {
				((ActionContributionItem) item).getAction().run();
			}
		}
		watch.check();
		page().closeAllEditors(false);
	}

	// ---- the wizard view

	private static boolean shows(WizardView view, Object page) throws Exception {
		FormWizard wizard = view.getFormWizard();
		org.eclipse.swt.widgets.Control comp = (org.eclipse.swt.widgets.Control) ((Map<?, ?>) field(wizard, "page2comp")).get(page);
		return comp != null && comp.isVisible();
	}

	@Test
	public void theWizardViewIsToggledAndFollowsTheTaskEditor() throws Throwable {
		String id = "com.miterel.gui.views.WizardView";
		String toggle = "com.miterel.gui.commands.schedulerShowWizard";
		assertNotNull(page().findView(id));
		execute(toggle);
		assertNull(page().findView(id));
		execute(toggle);
		final WizardView view = (WizardView) page().findView(id);
		assertNotNull(view);

		List<Object> pages = new ArrayList<Object>();
		for (WelcomePageWizardPageRegistry.Item item : WelcomePageWizardPageRegistry.getInstance()) {
			if (item.getPage() instanceof DefaultSchedulerPage) {
				pages.add(item.getPage());
			}
		}
		final Object idle = pages.get(0);
		final Object running = pages.get(1);
		final IAgentTask task = dailyTask(schedulerGroup(), slowProject(), "products");
		edit(task.getName());
		waitUntil("the task page", 10, () -> shows(view, idle));
		execute(TaskActivityState.START_TASK);
		waitUntil("the running task page", 60, () -> shows(view, running));
		waitUntil("the run", 60, () -> log().contains("Task '" + task.getName() + "' started"));
		execute(TaskActivityState.STOP_TASK);
		waitUntil("the task page again", 60, () -> task.getState() == 0 && shows(view, idle));
		page().closeAllEditors(false);
	}
}
