package com.miterel.gui.wizard.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miterel.core.datasource.IDatasource;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statements.DBCloseStatement;
import com.miterel.core.engine.statements.DBOpenStatement;
import com.miterel.core.engine.IStatement;
import com.miterel.gui.db.DriverSelectorComposite;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.pro.shared.ProSharedActivator;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * LIB-2: the data source wizard, opened for an agent of a project, creates a database data source against MariaDB on
 * localhost (user, password miterel, database miterel_test; skipped when not reachable): type "Database", the MySQL
 * driver, automatic schema, all tables, name. Finish runs CmdNewDBDatasource: the project holds the data source and
 * the agent's init script opens the database first and closes it last.
 */
public class Wiz_DatasourceWithDBTest {

	private static Display display;

	@BeforeAll
	static void setUp() {
		System.setProperty("DEBUG", "true");
		ProSharedActivator.registerDriverPanes();
	}

	@AfterAll
	static void tearDown() {
		System.clearProperty("DEBUG");
	}

	private static MySQLDBDDataSourceDriver reachableDriver() throws SQLException {
		MySQLDBDDataSourceDriver driver = new MySQLDBDDataSourceDriver();
		driver.setUserName("miterel");
		driver.setUserPassword("miterel");
		Connection c;
		try {
			c = driver.getConnection("miterel_test");
		} catch (SQLException e) {
			Assumptions.assumeTrue(false, "MariaDB not reachable: " + e.getMessage());
			return null;
		}
		Statement st = c.createStatement();
		st.execute("DROP TABLE IF EXISTS wizard_item");
		st.execute("CREATE TABLE wizard_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200), price VARCHAR(50))");
		c.close();
		return driver;
	}

	/**
	 * Runs on a thread of its own, which owns the display, so a dialog left open fails the test after the timeout
	 * instead of blocking the build.
	 */
	@Test
	@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void newDatabaseDatasource() throws Exception {
		MySQLDBDDataSourceDriver driver = reachableDriver();
		display = new Display();
		try {
			runWizard(driver);
		} finally {
			display.dispose();
		}
	}

	private void runWizard(MySQLDBDDataSourceDriver driver) throws Exception {
		TestSite site = new TestSite();
		Project project = site.project();
		site.stop();
		Agent agent = project.getAgent("products");

		Shell parent = new Shell(display);
		Wiz_DatasourceWithDB wizard = new Wiz_DatasourceWithDB(project, agent);
		MyWizardDialog dialog = new MyWizardDialog(parent, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		final Shell shell = dialog.getShell();
		final Shell owner = parent;
		final StringBuilder unexpected = new StringBuilder();
		final StringBuilder answered = new StringBuilder();
		// the wizard's questions (read the schema? add all the tables?) are answered "Yes"; any other message box,
		// e.g. a connection error, fails the test instead of blocking it
		display.timerExec(200, new Runnable() {
			public void run() {
				if (shell.isDisposed())
					return;
				for (Shell s : display.getShells()) {
					if (s == shell || s == owner || !s.isVisible())
						continue;
					if ("DB Schema".equals(s.getText()) || "Tables".equals(s.getText())) {
						answered.append(s.getText()).append(' ');
						find(s, Button.class, "Yes").notifyListeners(SWT.Selection, null);
					} else {
						unexpected.append(s.getText()).append(": ").append(texts(s)).append('\n');
						s.close();
					}
				}
				display.timerExec(200, this);
			}
		});
		try {
			// type page
			Button database = find(shell, Button.class, "Database");
			database.setSelection(true);
			database.notifyListeners(SWT.Selection, null);
			click(shell, "Next >");

			// driver page: the MySQL driver with the test credentials, schemas read automatically
			find(shell, DriverSelectorComposite.class, null).setDriver(driver);
			flush();
			assertSame(driver, wizard.getWizardData().getDriver());
			click(shell, "Connect");
			assertEquals("", unexpected.toString());
			Tree schemas = null;
			TreeItem schema = null;
			for (Tree tree : all(shell, Tree.class, new java.util.ArrayList<Tree>())) {
				for (TreeItem item : tree.getItems()) {
					if (item.getText().equals("miterel_test")) {
						schemas = tree;
						schema = item;
					}
				}
			}
			assertNotNull(schema, "schema miterel_test listed");
			schemas.setSelection(schema);
			org.eclipse.swt.widgets.Event select = new org.eclipse.swt.widgets.Event();
			select.item = schema;
			schemas.notifyListeners(SWT.Selection, select);
			click(shell, "Next >");

			// tables page: answer "add all the tables" and map two columns to captures
			assertEquals("DB Schema Tables ", answered.toString());
			WD_NewDSWithDB wd = wizard.getWizardData();
			assertSame(agent, wd.getAgent());
			ITable table = null;
			for (ITable t : wd.getTables())
				if (t.getName().equals("wizard_item"))
					table = t;
			assertNotNull(table);
			for (IColumn column : table.getColums()) {
				ICaptureItem capture = capture(agent, column.getName());
				if (capture != null) {
					column.setCapture(capture);
					column.setMode(0);
				}
			}
			click(shell, "Next >");

			// name page
			Text name = find(shell, Text.class, "");
			name.setText("items db");
			click(shell, "Finish");
			flush();
			assertEquals("", unexpected.toString());
		} finally {
			if (!shell.isDisposed())
				dialog.close();
			parent.dispose();
		}

		IDatasource[] datasources = project.getAllDatasources();
		assertEquals(1, datasources.length);
		DBDataSource ds = (DBDataSource) datasources[0];
		assertEquals("items db", ds.getName());
		assertSame(agent, ds.getAgent());
		assertEquals("miterel_test", ds.getCatalog());
		assertEquals(2, ds.getFields().size());
		assertEquals("wizard_item_name", ((DBDataSourceField) ds.getFields().get(0)).getName());

		IStatement[] init = ((InitState) agent.getInitialState()).getScriptOrCreateNew().getStatements();
		assertTrue(init[0] instanceof DBOpenStatement);
		assertSame(ds, ((DBOpenStatement) init[0]).getDatasource());
		assertTrue(init[init.length - 1] instanceof DBCloseStatement);
		assertSame(ds, ((DBCloseStatement) init[init.length - 1]).getDatasource());
	}

	private static ICaptureItem capture(Agent agent, String name) {
		for (ICaptureItem item : agent.getAllCaptures())
			if (item.getName().equals(name))
				return item;
		return null;
	}

	private static String texts(Composite root) {
		StringBuilder b = new StringBuilder();
		for (org.eclipse.swt.widgets.Label label : all(root, org.eclipse.swt.widgets.Label.class, new java.util.ArrayList<org.eclipse.swt.widgets.Label>()))
			b.append(label.getText()).append(' ');
		return b.toString();
	}

	private static void flush() throws InterruptedException {
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
		while (display.readAndDispatch()) {
		}
	}

	private static void click(Shell shell, String text) throws InterruptedException {
		Button button = find(shell, Button.class, text);
		assertTrue(button.isEnabled(), text + " enabled");
		button.notifyListeners(SWT.Selection, null);
		flush();
	}

	private static <T extends Control> T find(Composite root, Class<T> type, String text) {
		for (T control : all(root, type, new java.util.ArrayList<T>())) {
			if (!control.isVisible())
				continue;
			if (text == null)
				return control;
			String t = control instanceof Button ? ((Button) control).getText() : ((Text) control).getText();
			if (text.equals(t.replace("&", "")))
				return control;
		}
		throw new AssertionError(type.getSimpleName() + " " + text);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Control> java.util.List<T> all(Composite root, Class<T> type, java.util.List<T> found) {
		for (Control child : root.getChildren()) {
			if (type.isInstance(child))
				found.add((T) child);
			if (child instanceof Composite)
				all((Composite) child, type, found);
		}
		return found;
	}
}
