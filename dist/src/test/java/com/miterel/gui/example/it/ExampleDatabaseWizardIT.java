package com.miterel.gui.example.it;

import static com.miterel.gui.scheduler.it.TestWorkbench.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.miterel.core.datasource.DataSourcesTest;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.gui.db.DriverSelectorComposite;
import com.miterel.gui.scheduler.it.TestWorkbench.ShellWatch;

/**
 * The example's File > New Data Source... for a database: the schema's tables chosen one by one through Add Table
 * reach the column mapping and Finish (MariaDB on localhost, user and password miterel, database miterel_test; skipped
 * when not reachable).
 */
@ExtendWith(ExampleDatabaseWizardIT.Tables.class)
public class ExampleDatabaseWizardIT {

	/** The example on the test site's project, with two fresh tables in the database. */
	public static class Tables extends ExampleProgram {
		@Override
		protected List<String> arguments(File area) throws Exception {
			DataSourcesTest.reachable(new MySQLDBDDataSourceDriver(),
					"DROP TABLE IF EXISTS example_item;DROP TABLE IF EXISTS example_detail;"
							+ "CREATE TABLE example_item (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100));"
							+ "CREATE TABLE example_detail (id INT AUTO_INCREMENT PRIMARY KEY, description TEXT)");
			return super.arguments(area);
		}
	}

	@Test
	void addTableAddsTheChosenTables() throws Throwable {
		final MySQLDBDDataSourceDriver driver = new MySQLDBDDataSourceDriver();
		driver.setUserName("miterel");
		driver.setUserPassword("miterel");
		ShellWatch wizard = onShell("New Datasource", shell -> {
			Button database = find(shell, Button.class, "Database");
			database.setSelection(true);
			database.notifyListeners(SWT.Selection, new Event());
			click(find(shell, Button.class, IDialogConstants.NEXT_LABEL));
			findAll(shell, DriverSelectorComposite.class).get(0).setDriver(driver);
			onShell("DB Schema", s -> click(find(s, Button.class, IDialogConstants.YES_LABEL)));
			click(find(shell, Button.class, "Connect"));
			Tree schemas = findAll(shell, Tree.class).get(0);
			waitUntil("schemas", 10, () -> schemas.getItemCount() > 0);
			for (TreeItem schema : schemas.getItems()) {
				if (schema.getText().equals("miterel_test")) {
					schemas.setSelection(schema);
					Event select = new Event();
					select.item = schema;
					schemas.notifyListeners(SWT.Selection, select);
				}
			}
			onShell("Tables", s -> click(find(s, Button.class, IDialogConstants.NO_LABEL)));
			click(find(shell, Button.class, IDialogConstants.NEXT_LABEL));

			// the list of the schema's tables opens as a sheet, without a title
			ShellWatch add = onShell("", s -> {
				for (TableItem item : findAll(s, Table.class).get(0).getItems()) {
					item.setChecked(item.getText().startsWith("example_"));
				}
				click(find(s, Button.class, IDialogConstants.OK_LABEL));
			});
			click(find(shell, Button.class, "Add Table"));
			add.check();
			Table tables = table(shell, "Table");
			List<String> chosen = new ArrayList<String>();
			for (TableItem item : tables.getItems()) {
				chosen.add(item.getText());
			}
			assertEquals(Arrays.asList("example_detail", "example_item"), chosen);
			// the column mapping of a chosen table
			tables.setSelection(1);
			tables.notifyListeners(SWT.Selection, new Event());
			Table fields = table(shell, "Field");
			assertEquals(Arrays.asList("id", "name"), Arrays.asList(fields.getItem(0).getText(), fields.getItem(1).getText()));
			click(find(shell, Button.class, IDialogConstants.NEXT_LABEL));
			// the name, the first field of the last page
			findAll(shell, Text.class).stream().filter(Text::isVisible).findFirst().get().setText("example db");
			click(find(shell, Button.class, IDialogConstants.FINISH_LABEL));
		});
		// the database pages show with DEBUG set (there is no licence)
		System.setProperty("DEBUG", "true");
		try {
			TestExample.menu("&File", "New &Data Source...");
		} finally {
			System.clearProperty("DEBUG");
		}
		wizard.check();
		// the wizard's commands run once it has closed
		pause(500);

		TestExample.menu("&File", "Data Source &Properties...");
		assertEquals("example db", TestExample.after(TestExample.properties(), "Name:", Label.class).getText());
	}

	/** The table with a column of that header. */
	private static Table table(org.eclipse.swt.widgets.Shell shell, String header) {
		for (Table table : findAll(shell, Table.class)) {
			if (table.getColumnCount() > 0 && table.getColumn(0).getText().equals(header)) {
				return table;
			}
		}
		throw new AssertionError("no table " + header);
	}
}
