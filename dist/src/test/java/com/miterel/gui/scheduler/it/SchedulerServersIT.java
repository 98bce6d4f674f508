package com.miterel.gui.scheduler.it;

import static com.miterel.gui.scheduler.it.TestWorkbench.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.miterel.gui.components.ColorConstants;
import com.miterel.gui.components.DefaultPathComposite;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.scheduler.perspective.service.LogMessage;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.views.LogView;
import com.miterel.gui.scheduler.perspective.wizards.WP_SPDaily;
import com.miterel.gui.scheduler.perspective.wizards.WP_SelectProjectAndAgent;
import com.miterel.gui.server.ServerProcess;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

/**
 * The scheduler's server jobs (the servers, the servers overview editor, the log view) in its workbench, against a
 * server started for the test, through the servers overview editor, the commands and the views as a user uses them.
 */
@ExtendWith(SchedulerWorkbench.class)
public class SchedulerServersIT {

	private static ServerProcess process;
	private static IMiteRelServer server;

	@BeforeAll
	public static void startServer() throws Exception {
		File data = new File(Files.createTempDirectory("ws4server").toFile(), "workspace");
		process = new ServerProcess(data);
		server = process.startAndConnect();
	}

	@AfterAll
	public static void stopServer() {
		process.kill();
	}

	@AfterEach
	public void disconnectAll() throws Exception {
		final IMiteRelServerService service = Activator.getServerSevice();
		for (ServerInfo info : service.getServers()) {
			if (info.isConnected()) {
				service.disconnect(info);
			}
		}
		pause(500);
	}

	private static ServerInfo server(String name) {
		for (ServerInfo info : Activator.getServerSevice().getServers()) {
			if (name.equals(info.getName())) {
				return info;
			}
		}
		return null;
	}

	/** The overview editor's table of servers. */
	private static Table overviewTable() {
		for (Table table : findAll(shell(), Table.class)) {
			if (table.getColumnCount() == 3 && "Name/Address".equals(table.getColumn(0).getText())) {
				return table;
			}
		}
		throw new AssertionError("no servers overview table");
	}

	private static TableItem row(Table table, String name) {
		for (TableItem item : table.getItems()) {
			if (item.getText(0).startsWith(name + " [")) {
				return item;
			}
		}
		return null;
	}

	/** Selects a server's row in the overview editor as a click does and presses one of its buttons. */
	private static void overview(final String name, String button) throws Exception {
		final Table table = overviewTable();
		waitUntil("row " + name, 5, () -> row(table, name) != null);
		table.setSelection(row(table, name));
		table.notifyListeners(SWT.Selection, new Event());
		click(find(table.getParent().getParent(), Button.class, button));
	}

	/** The handshakes the scheduler made with a server: the server logs each one to its clients. */
	private static int handshakes(ServerInfo info) {
		int count = 0;
		for (LogMessage message : info.getMessages()) {
			if (message.getMessage().startsWith("Client connected: Scheduler")) {
				count++;
			}
		}
		return count;
	}

	/** Connects a server from the overview editor and waits for the handshake. */
	private static void connect(final ServerInfo info) throws Exception {
		final int count = handshakes(info);
		overview(info.getName(), "Connect");
		waitUntil("connected to " + info.getName(), 30, () -> info.getStatus() == 1 && handshakes(info) > count);
	}

	private static String serversXml() throws Exception {
		File file = Activator.getDefault().getStateLocation().append("servers.xml").toFile();
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static boolean logged(String text) {
		for (LogMessage message : Activator.getServerSevice().getAllMessages()) {
			if (message.getMessage().startsWith(text)) {
				return true;
			}
		}
		return false;
	}

	/** Servers: add (dialog), disconnect, connect, reconnect after the server restarts, remove; servers.xml keeps the list. */
	@Test
	public void serversAddConnectDisconnectReconnectRemove() throws Throwable {
		int clients = server.getConnectedClients();
		ShellWatch dialog = onShell("Add Server", shell -> {
			List<Text> texts = findAll(shell, Text.class);
			texts.get(0).setText("Test");
			texts.get(1).setText("localhost");
			click(find(shell, Button.class, "OK"));
		});
		IHandlerService handlers = (IHandlerService) page().getWorkbenchWindow().getService(IHandlerService.class);
		handlers.executeCommand("com.miterel.gui.scheduler.perspective.addServer", null);
		dialog.check();
		final ServerInfo info = server("Test");
		assertNotNull(info);
		assertTrue(serversXml().contains("name=\"Test\""), serversXml());
		waitUntil("connected", 30, () -> info.getStatus() == 1 && handshakes(info) == 1);
		assertEquals(server.getID(), info.getServerId());
		assertEquals(clients + 1, server.getConnectedClients());
		assertTrue(logged("Connected to server: Test [localhost]"));

		final Command schedule = ((ICommandService) page().getWorkbenchWindow().getService(ICommandService.class))
				.getCommand("com.miterel.gui.scheduler.perspective.scheduleTask");
		overview("Test", "Disconnect");
		waitUntil("disconnected", 10, () -> info.getStatus() == 0);
		assertTrue(logged("Disconnected from server: Test at localhost"));
		// the selected server is off: no task can be scheduled on it
		waitUntil("Schedule Task disabled", 5, () -> !schedule.isEnabled());
		assertFalse(info.isConnected());
		assertEquals(clients, server.getConnectedClients());
		waitUntil("row shows it", 5, () -> "Disconnected".equals(row(overviewTable(), "Test").getText(2)));

		connect(info);
		assertEquals(clients + 1, server.getConnectedClients());
		waitUntil("Schedule Task enabled", 5, () -> schedule.isEnabled());

		// the server goes away: the keep-alive sees it, tries again a few times, then waits for Connect
		process.kill();
		waitUntil("lost", 10, () -> logged("Connection to server: Test [localhost] was lost"));
		waitUntil("given up", 20, () -> info.getStatus() == 0 && !info.isNeedReconnect());
		server = process.startAndConnect();
		connect(info);
		assertEquals(1, server.getConnectedClients());
		assertEquals(server.getID(), info.getServerId());

		overview("Test", "Remove");
		waitUntil("removed", 10, () -> server("Test") == null && server.getConnectedClients() == 0);
		assertFalse(serversXml().contains("name=\"Test\""), serversXml());
		waitUntil("row removed", 5, () -> row(overviewTable(), "Test") == null);
	}

	private static String value(Composite root, String caption) {
		List<Label> labels = findAll(root, Label.class);
		return labels.get(labels.indexOf(find(root, Label.class, caption)) + 1).getText();
	}

	/** The overview editor's row and details of a connected server; a link opens the schedule wizard for its kind. */
	@Test
	public void overviewShowsServerAndOpensScheduleWizard() throws Throwable {
		final ServerInfo info = server("localhost");
		connect(info);
		Table table = overviewTable();
		waitUntil("row", 5, () -> "Connected".equals(row(table, "localhost").getText(2)));
		TableItem item = row(table, "localhost");
		assertEquals("localhost [localhost - " + server.getHostName() + "]", item.getText(0));
		assertNotEquals("--:--", item.getText(1));

		Composite body = table.getParent().getParent().getParent().getParent();
		waitUntil("details", 5, () -> "Online".equals(value(body, "Status")));
		// the details follow the row just clicked, not the server selected before it
		Activator.getServerSevice().fireItemSelectedInView(null, null);
		assertEquals("-", value(body, "Status"));
		table.setSelection(row(table, "localhost"));
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals("Online", value(body, "Status"));
		assertEquals(server.getName(), value(body, "Name"));
		assertEquals(server.getVersion(), value(body, "Version"));
		waitUntil("clients", 5, () -> Integer.toString(server.getConnectedClients()).equals(value(body, "Connected Clients")));
		assertEquals(Integer.toString(server.getScheduledAgents()), value(body, "Scheduled Agents"));

		ShellWatch wizard = onShell("Schedule Task", shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			IWizardPage first = dialog.getCurrentPage();
			assertTrue(first instanceof WP_SelectProjectAndAgent);
			// a typed path is loaded once it names a file, not at a folder on its way
			onShell("Error", error -> error.close());
			DefaultPathComposite path = findAll(shell, DefaultPathComposite.class).get(0);
			path.setText(System.getProperty("java.io.tmpdir"));
			pause(1000);
			assertEquals(System.getProperty("java.io.tmpdir"), path.getText());
			IWizardPage[] pages = first.getWizard().getPages();
			assertEquals(2, pages.length);
			assertTrue(pages[1] instanceof WP_SPDaily);
			dialog.close();
		});
		// the "Daily" link, as the keyboard reaches and activates it
		FormText links = findAll(body, FormText.class).get(0);
		links.setFocus();
		Event tab = new Event();
		tab.detail = SWT.TRAVERSE_TAB_NEXT;
		tab.doit = true;
		links.notifyListeners(SWT.Traverse, tab);
		assertEquals("daily", links.getSelectedLinkHref());
		Event enter = new Event();
		enter.character = '\r';
		links.notifyListeners(SWT.KeyDown, enter);
		wizard.check();
	}

	/** The log view shows the server's lines with the server as their source, coloured by type. */
	@Test
	public void logViewShowsServerLinesColouredByType() throws Throwable {
		final ServerInfo info = server("localhost");
		connect(info);
		// lines as the server's client program sends them: 1 an error, 2 a warning
		server.fireClientMessage(info.getServerClientId(), 1, "a test error");
		server.fireClientMessage(info.getServerClientId(), 2, "a test warning");

		LogView view = (LogView) page().showView(LogView.ID);
		Table table = null;
		for (Table t : findAll(shell(), Table.class)) {
			if (t.getColumnCount() == 3 && "Time".equals(t.getColumn(0).getText())) {
				table = t;
			}
		}
		assertNotNull(table, "log table of " + view);
		final Table log = table;
		waitUntil("lines", 10, () -> line(log, "a test warning") != null);
		TableItem connected = line(log, "Client connected: Scheduler");
		assertEquals("localhost", connected.getText(1));
		assertNotEquals(ColorConstants.lightRed, connected.getBackground(2));
		assertEquals(ColorConstants.lightRed, line(log, "a test error").getBackground(2));
		assertEquals(ColorConstants.lightYellow, line(log, "a test warning").getBackground(2));
		assertEquals("System", line(log, "Connected to server: localhost").getText(1));
	}

	private static TableItem line(Table table, String text) {
		TableItem found = null;
		for (TableItem item : table.getItems()) {
			if (item.getText(2).startsWith(text)) {
				found = item;
			}
		}
		return found;
	}
}
