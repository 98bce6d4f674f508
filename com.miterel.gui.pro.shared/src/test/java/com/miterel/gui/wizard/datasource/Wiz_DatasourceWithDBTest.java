package com.miterel.gui.wizard.datasource;

import static com.miterel.core.datasource.DataSourcesTest.reachable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.db.AbstractDBDataSourceDriver;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.datasource.rss.RSSDataSourceField;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statements.DBCloseStatement;
import com.miterel.core.engine.statements.DBOpenStatement;
import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.db.DriverSelectorComposite;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.pro.shared.ProSharedActivator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The data source wizard, opened for an agent of a project, driven as a user does. Each kind ends in its
 * command: the project holds the new data source of the agent with the fields and settings chosen. The database kind
 * runs against MariaDB and PostgreSQL on localhost (user, password miterel, database miterel_test; skipped when not
 * reachable). The pro kinds show with DEBUG set; without it and without a licence only the base pages show.
 */
public class Wiz_DatasourceWithDBTest {

	private interface Steps {
		void run() throws Exception;
	}

	/**
	 * The display lives on a thread of its own for all the tests (JFace's images belong to the first display), so a
	 * dialog left open fails the test after the timeout instead of blocking the build.
	 */
	private static final ExecutorService ui = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "wizard-ui");
		thread.setDaemon(true);
		return thread;
	});
	private static Display display;
	private Project project;
	private Agent agent;
	private Wiz_DatasourceWithDB wizard;
	private Shell shell;
	private final StringBuilder unexpected = new StringBuilder();
	private final StringBuilder answered = new StringBuilder();

	@BeforeAll
	static void setUp() {
		ProSharedActivator.registerDriverPanes();
	}

	@AfterAll
	static void tearDown() throws Exception {
		ui.submit(() -> {
			if (display != null)
				display.dispose();
		}).get();
	}

	/** A fresh table wizard_item (id, name, price) with the database's kind of generated id. */
	private static String wizardItem(String idColumn) {
		return "DROP TABLE IF EXISTS wizard_item;CREATE TABLE wizard_item (id " + idColumn
				+ " PRIMARY KEY, name VARCHAR(200), price VARCHAR(50))";
	}

	@Test
	void withoutLicenceOnlyTheBasePages() throws Exception {
		inWizard(false, () -> {
			assertFalse(find(shell, Button.class, "Database").isEnabled());
			assertFalse(find(shell, Button.class, "RSS Feed").isEnabled());
			assertThrows(AssertionError.class, () -> find(shell, Button.class, "Custom"));
			assertFalse(find(shell, Button.class, "Next >").isEnabled());
		});
	}

	/**
	 * Type "Database", the MySQL driver, automatic schema (the server's databases read on "Connect"), all tables,
	 * columns mapped to captures in the cell editor, name. Finish runs CmdNewDBDatasource: the agent's init script
	 * opens the database first and closes it last.
	 */
	@Test
	void newDatabaseDatasource() throws Exception {
		databaseDatasource(reachable(new MySQLDBDDataSourceDriver(), wizardItem("INT AUTO_INCREMENT")), false);
	}

	/**
	 * The same with PostgreSQL and the schema read by name: "Manual", database name, "Populate".
	 */
	@Test
	void manualSchemaDatabaseDatasource() throws Exception {
		databaseDatasource(reachable(new PostgresSQLDBDDataSourceDriver(), wizardItem("SERIAL")), true);
	}

	private void databaseDatasource(AbstractDBDataSourceDriver driver, boolean manual) throws Exception {
		inWizard(true, () -> {
			chooseType("Database");

			// driver page: the driver with the test credentials, given after one of its kind; then the schema
			DriverSelectorComposite selector = find(shell, DriverSelectorComposite.class, null);
			selector.setDriver(driver.getClass().getDeclaredConstructor().newInstance());
			selector.setDriver(driver);
			flush();
			assertSame(driver, wizard.getWizardData().getDriver());
			find(shell, Text.class, "miterel"); // its pane shows its user
			if (manual) {
				Button button = find(shell, Button.class, "Manual");
				button.setSelection(true);
				button.notifyListeners(SWT.Selection, new Event());
				find(shell, Text.class, "").setText("miterel_test");
				click("Populate");
			} else {
				click("Connect");
				Tree schemas = find(shell, Tree.class, null);
				for (TreeItem schema : schemas.getItems())
					if (schema.getText().equals("miterel_test")) {
						schemas.setSelection(schema);
						Event select = new Event();
						select.item = schema;
						schemas.notifyListeners(SWT.Selection, select);
					}
			}
			assertEquals("", unexpected.toString());
			assertEquals("miterel_test", wizard.getWizardData().getSchema().getName());
			click("Next >");

			// tables page: answer "add all the tables", show wizard_item and map its columns to captures
			assertEquals(manual ? "Tables " : "DB Schema Tables ", answered.toString());
			assertSame(agent, wizard.getWizardData().getAgent());
			Table tables = table("Table");
			for (int i = 0; i < tables.getItemCount(); i++)
				if (tables.getItem(i).getText().equals("wizard_item")) {
					tables.setSelection(i);
					tables.notifyListeners(SWT.Selection, new Event());
				}
			mapColumns(table("Capture"));
			click("Next >");
			finish("items db");
		});

		DBDataSource ds = (DBDataSource) created();
		assertEquals("items db", ds.getName());
		assertEquals("miterel_test", ds.getCatalog());
		assertEquals(2, ds.getFields().size());
		DBDataSourceField name = (DBDataSourceField) ds.getFields().get(0);
		assertEquals("wizard_item_name", name.getName());
		assertSame(capture("name"), name.getColumn().getCapture());

		IStatement[] init = ((InitState) agent.getInitialState()).getScriptOrCreateNew().getStatements();
		assertTrue(init[0] instanceof DBOpenStatement);
		assertSame(ds, ((DBOpenStatement) init[0]).getDatasource());
		assertTrue(init[init.length - 1] instanceof DBCloseStatement);
		assertSame(ds, ((DBCloseStatement) init[init.length - 1]).getDatasource());
	}

	/**
	 * Type "Custom", two captures checked, output file, encoding, append, header and a body built with "Insert";
	 * Finish runs CmdNewCustomDatasource.
	 */
	@Test
	void newCustomDatasource() throws Exception {
		inWizard(true, () -> {
			chooseType("Custom");

			// captures page
			Table captures = table(null);
			for (TableItem item : captures.getItems())
				if (item.getText().equals("name") || item.getText().equals("price")) {
					item.setChecked(true);
					Event check = new Event();
					check.detail = SWT.CHECK;
					check.item = item;
					captures.notifyListeners(SWT.Selection, check);
				}
			click("Next >");

			// custom page
			find(shell, FilePathComposite.class, null).setText("/tmp/items.txt");
			select(find(shell, Combo.class, null), "ISO-8859-1");
			Button append = find(shell, Button.class, "Append");
			append.setSelection(true);
			append.notifyListeners(SWT.Selection, new Event());
			List<StyledText> templates = all(shell, StyledText.class);
			templates.get(1).setText("<items>");
			Table fields = table(null);
			fields.setSelection(1);
			click("Insert");
			templates.get(0).append(";");
			click("Next >");
			finish("items txt");
		});

		CustomDataSource ds = (CustomDataSource) created();
		assertEquals("items txt", ds.getName());
		assertEquals(Arrays.asList("name", "price"), names(ds));
		assertSame(capture("price"), ds.getFields().get(1).getCapture());
		assertEquals("/tmp/items.txt", ds.getOutputFileName());
		assertEquals("ISO-8859-1", ds.getEncoding());
		assertTrue(ds.isAppend());
		assertEquals("<items>", ds.getHeaderTemplate());
		assertEquals("$data[\"price\"];", ds.getBodyTemplate());
		assertEquals("", ds.getFooterTemplate());
	}

	/**
	 * Type "RSS Feed", feed type, output file, the channel title as text and the item title from a capture; Finish
	 * runs CmdNewRSSDatasource. Masks left as offered are kept too.
	 */
	@Test
	void newRSSDatasource() throws Exception {
		inWizard(true, () -> {
			chooseType("RSS Feed");
			select(find(shell, Combo.class, "rss_2.0"), "atom_1.0");
			find(shell, FilePathComposite.class, null).setText("/tmp/items.xml");
			property("Channel", "Title:", Text.class).setText("Products");
			select(property("Item", "Title:", Combo.class), "name");
			click("Next >");
			finish("items feed");
		});

		RSSDataSource ds = (RSSDataSource) created();
		assertEquals("items feed", ds.getName());
		assertEquals("atom_1.0", ds.getRssType());
		assertEquals("/tmp/items.xml", ds.getOutputFileName());
		RSSDataSourceField title = (RSSDataSourceField) ds.getFieldByName("channelTitle");
		assertEquals("Products", title.getMask());
		assertNull(title.getCapture());
		assertSame(capture("name"), ds.getFieldByName("itemTitle").getCapture());
		assertEquals("<current>", ((RSSDataSourceField) ds.getFieldByName("channelPubDate")).getMask());
	}

	/**
	 * Opens the wizard for the agent "products" of the engine's sample project and runs the steps in it. The
	 * wizard's questions (read the schema? add all the tables?) are answered "Yes"; any other message box, e.g. a
	 * connection error, is closed and recorded in {@link #unexpected}.
	 */
	private void inWizard(boolean debug, Steps steps) throws Exception {
		try {
			ui.submit(() -> {
				if (display == null)
					display = new Display();
				openWizard(debug, steps);
				return null;
			}).get(120, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	private void openWizard(boolean debug, Steps steps) throws Exception {
		if (debug)
			System.setProperty("DEBUG", "true");
		try {
			TestSite site = new TestSite();
			project = site.project();
			site.stop();
			agent = project.getAgent("products");

			final Shell parent = new Shell(display);
			wizard = new Wiz_DatasourceWithDB(project, agent);
			MyWizardDialog dialog = new MyWizardDialog(parent, wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			shell = dialog.getShell();
			display.timerExec(200, new Runnable() {
				public void run() {
					if (shell.isDisposed())
						return;
					for (Shell s : display.getShells()) {
						if (s == shell || s == parent || !s.isVisible() || (s.getStyle() & SWT.NO_TRIM) != 0)
							continue;
						if ("DB Schema".equals(s.getText()) || "Tables".equals(s.getText())) {
							answered.append(s.getText()).append(' ');
							find(s, Button.class, "Yes").notifyListeners(SWT.Selection, null);
						} else {
							for (Label label : all(s, Label.class))
								unexpected.append(label.getText()).append(' ');
							s.close();
						}
					}
					display.timerExec(200, this);
				}
			});
			try {
				steps.run();
			} finally {
				if (!shell.isDisposed())
					dialog.close();
				parent.dispose();
			}
		} finally {
			System.clearProperty("DEBUG");
		}
	}

	private void chooseType(String type) throws InterruptedException {
		Button button = find(shell, Button.class, type);
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
		click("Next >");
	}

	private void finish(String name) throws InterruptedException {
		find(shell, Text.class, "").setText(name);
		click("Finish");
		assertEquals("", unexpected.toString());
	}

	/**
	 * @return the one data source of the project, of the agent
	 */
	private IDatasource created() {
		IDatasource[] datasources = project.getAllDatasources();
		assertEquals(1, datasources.length);
		assertSame(agent, datasources[0].getAgent());
		return datasources[0];
	}

	/**
	 * Maps each column named as a capture: a click into its "Capture" cell activates the cell editor, whose
	 * drop-down table offers the captures; a click on one applies it.
	 */
	private void mapColumns(Table fields) throws InterruptedException {
		int mapped = 0;
		for (TableItem row : fields.getItems()) {
			ICaptureItem capture = capture(row.getText(0));
			if (capture == null)
				continue;
			fields.setSelection(row);
			Rectangle cell = row.getBounds(1);
			Event down = new Event();
			down.button = 1;
			down.x = cell.x + cell.width / 2;
			down.y = cell.y + cell.height / 2;
			fields.notifyListeners(SWT.MouseDown, down);
			flush();
			TableCombo combo = find(fields, TableCombo.class, null);
			assertTrue(combo.isDropped());
			Table choices = combo.getTable();
			for (int i = 0; i < choices.getItemCount(); i++)
				if (choices.getItem(i).getText().equals(capture.getName()))
					choices.setSelection(i);
			choices.notifyListeners(SWT.MouseUp, new Event());
			flush();
			assertFalse(combo.isVisible());
			assertEquals(capture.getName(), row.getText(1));
			mapped++;
		}
		assertEquals(2, mapped);
	}

	private ICaptureItem capture(String name) {
		for (ICaptureItem item : agent.getAllCaptures())
			if (item.getName().equals(name))
				return item;
		return null;
	}

	private static List<String> names(CustomDataSource ds) {
		List<String> names = new ArrayList<String>();
		for (IDataSourceField field : ds.getFields())
			names.add(field.getName());
		return names;
	}

	/**
	 * @return the visible table with a column of that header; with null, the first visible table
	 */
	private Table table(String header) {
		for (Table table : all(shell, Table.class))
			for (int i = 0; table.isVisible() && i < Math.max(table.getColumnCount(), 1); i++)
				if (header == null || i < table.getColumnCount() && table.getColumn(i).getText().equals(header))
					return table;
		throw new AssertionError("table " + header);
	}

	/**
	 * @return the control of that kind following the label in the tab of the RSS page
	 */
	private <T extends Control> T property(String tab, String label, Class<T> type) {
		for (TabItem item : all(shell, org.eclipse.swt.widgets.TabFolder.class).get(0).getItems())
			if (item.getText().equals(tab)) {
				Control[] children = ((Composite) item.getControl()).getChildren();
				for (int i = 0; i < children.length; i++)
					if (children[i] instanceof Label && ((Label) children[i]).getText().equals(label))
						for (int j = i + 1; j < children.length; j++)
							if (type.isInstance(children[j]))
								return type.cast(children[j]);
			}
		throw new AssertionError(tab + " " + label);
	}

	private void select(Combo combo, String text) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(text));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	private void flush() throws InterruptedException {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
		while (display.readAndDispatch()) {
		}
	}

	private void click(String text) throws InterruptedException {
		Button button = find(shell, Button.class, text);
		assertTrue(button.isEnabled(), text + " enabled");
		button.notifyListeners(SWT.Selection, null);
		flush();
	}

	/**
	 * @return the first visible control of that kind with that text (buttons, texts) or item (combos); any with null
	 */
	private static <T extends Control> T find(Composite root, Class<T> type, String text) {
		for (T control : all(root, type)) {
			if (!control.isVisible())
				continue;
			if (text == null)
				return control;
			if (control instanceof Combo ? Arrays.asList(((Combo) control).getItems()).contains(text)
					: text.equals((control instanceof Button ? ((Button) control).getText() : ((Text) control).getText()).replace("&", "")))
				return control;
		}
		throw new AssertionError(type.getSimpleName() + " " + text);
	}

	private static <T extends Control> List<T> all(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				found.addAll(all((Composite) child, type));
		}
		return found;
	}
}
