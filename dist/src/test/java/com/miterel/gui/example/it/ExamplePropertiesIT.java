package com.miterel.gui.example.it;

import static com.miterel.gui.scheduler.it.TestWorkbench.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.db.Column;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.db.ITable;
import com.miterel.core.db.Schema;
import com.miterel.core.db.Table;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * The property tabs of a database data source as the example's File > Data Source Properties... shows them in the
 * Properties view: the Pro edition's Database tab and the shared bundle's Fields tab.
 */
@ExtendWith(ExamplePropertiesIT.DatabaseProject.class)
public class ExamplePropertiesIT {

	/** The example on the test site's project, whose products agent has a database data source. */
	public static class DatabaseProject extends ExampleProgram {
		@Override
		protected List<String> arguments(File area) throws Exception {
			TestSite site = new TestSite();
			Project project = site.project();
			site.stop();
			Agent agent = project.getAgent("products");
			Table table = new Schema("miterel_test").addTable(null, "item");
			Column name = table.addColumn("name", false);
			for (ICaptureItem capture : agent.getAllCaptures()) {
				if ("name".equals(capture.getName())) {
					name.setCapture(capture);
				}
			}
			DBDataSource ds = new DBDataSource();
			ds.setName("items db");
			ds.setAgent(agent);
			ds.setDriver(new MySQLDBDDataSourceDriver());
			ds.setSchema(table.getSchema());
			ds.setCatalog("miterel_test");
			ds.setTables(Arrays.<ITable> asList(table));
			DBDataSourceField field = new DBDataSourceField();
			field.setName("item_name");
			field.setColumn(name);
			ds.setFields(Arrays.<IDataSourceField> asList(field));
			project.getDatasourceFolder().addItem(ds);
			File file = new File(area, "db.zws");
			new ProjectSerializer().save(project, file.getAbsolutePath());
			return Collections.singletonList(file.getAbsolutePath());
		}
	}

	@Test
	void databaseTabs() throws Exception {
		TestExample.menu("&File", "Data Source &Properties...");
		Composite page = TestExample.properties();
		assertEquals(Arrays.asList("Database", "Fields"), tabs(page));
		List<String> values = new ArrayList<String>();
		for (String caption : new String[] { "Name:", "Driver:", "Location:", "Schema:", "Catalog:" }) {
			values.add(TestExample.after(page, caption, Label.class).getText());
		}
		assertEquals(Arrays.asList("items db", "MySQL/MariaDB", "localhost:3306", "miterel_test", "miterel_test"), values);

		select(page, "Fields");
		TableItem row = findAll(page, org.eclipse.swt.widgets.Table.class).get(0).getItem(0);
		assertEquals(Arrays.asList("item_name", "item", "name", "list/name"),
				Arrays.asList(row.getText(0), row.getText(1), row.getText(2), row.getText(3)));
	}

	/** The tabs of the page's tab list, in order. */
	private static List<String> tabs(Composite page) {
		List<String> tabs = new ArrayList<String>();
		for (Canvas element : findAll(page, Canvas.class)) {
			if (element.getClass().getSimpleName().equals("ListElement")) {
				tabs.add(element.toString());
			}
		}
		return tabs;
	}

	/** Clicks a tab of the page's tab list. */
	private static void select(Composite page, String tab) throws Exception {
		for (Canvas element : findAll(page, Canvas.class)) {
			if (tab.equals(element.toString()) && element.getClass().getSimpleName().equals("ListElement")) {
				Event event = new Event();
				event.button = 1;
				element.notifyListeners(SWT.MouseDown, event);
				element.notifyListeners(SWT.MouseUp, event);
				pause(300);
				return;
			}
		}
		fail("no tab " + tab);
	}

}
