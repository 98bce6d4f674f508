package com.miterel.core.datasource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miterel.core.datasource.custom.CustomDataSource;
import com.miterel.core.datasource.db.AbstractDBDataSourceDriver;
import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.datasource.db.JDBCDataSourceDriver;
import com.miterel.core.datasource.db.MySQLDBDDataSourceDriver;
import com.miterel.core.datasource.db.PostgresSQLDBDDataSourceDriver;
import com.miterel.core.datasource.rss.RSSDataSource;
import com.miterel.core.datasource.rss.RSSDataSourceField;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.IDBDataSourceDriver;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.AgentExecutor;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.IAgentResultCallback;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.TestSite;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statements.DBCloseStatement;
import com.miterel.core.engine.statements.DBOpenStatement;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

/**
 * Each data source kind written by a real run of the test site's "products" agent (saved and loaded as a project
 * file first); the databases are MariaDB and PostgreSQL on localhost (user, password miterel, database miterel_test:
 * see .ci/databases), skipped when not reachable.
 */
public class DataSourcesTest {

	private static final String FIRST = "Java Basics|10.00|A first book on Java.";
	private static TestSite site;

	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		site = new TestSite();
	}

	@AfterAll
	static void stop() {
		site.stop();
	}

	private static ICaptureItem capture(Agent agent, String name) {
		for (ICaptureItem item : agent.getAllCaptures()) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		throw new AssertionError(name);
	}

	/**
	 * Saves and loads the project, runs its "products" agent and returns the names of the files it reported.
	 */
	private static List<String> run(Project project) throws Exception {
		File file = new File(dir, "p" + System.nanoTime() + ".zws");
		new ProjectSerializer().save(project, file.getPath());
		Agent agent = new ProjectSerializer().load(file.getPath()).getAgent("products");
		final List<String> files = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		new AgentExecutor().runAgentAsync(agent, new IAgentResultCallback() {
			public void resultReady(AgentStatInfo info) {
				info.accept(new IStatinfoResourceVisitor() {
					public void visit(StatinfoResource resource) {
						files.add((String) resource.getData("file_name"));
					}
				});
			}

			public void agentExecutionStopped() {
				done.countDown();
			}
		});
		assertTrue(done.await(60, TimeUnit.SECONDS));
		return files;
	}

	@Test
	void customFile() throws Exception {
		Project project = site.project();
		Agent agent = project.getAgent("products");
		CustomDataSource ds = new CustomDataSource();
		ds.setName("custom");
		ds.setAgent(agent);
		ds.setFields(Arrays.asList(new DataSourceField("title", capture(agent, "name"))));
		ds.setOutputFileName(new File(dir, "${ProjectName}-${category}.txt").getPath());
		ds.setEncoding("UTF-16");
		ds.setHeaderTemplate("Products of ${ProjectName}\n");
		ds.setBodyTemplate("$data[\"title\"]|$data[\"price\"]|$data['description']\n");
		ds.setFooterTemplate("end\n");
		project.getDatasourceFolder().addItem(ds);
		File out = new File(dir, "shop-books.txt");
		assertEquals(Arrays.asList(out.getAbsolutePath()), run(project));
		String text = new String(Files.readAllBytes(out.toPath()), Charset.forName("UTF-16"));
		assertTrue(text.startsWith("Products of shop\n" + FIRST + "\n"), text);
		assertTrue(text.endsWith("end\n"));
		assertEquals(5, text.split("\n").length);
		ds.setAppend(true);
		run(project);
		text = new String(Files.readAllBytes(out.toPath()), Charset.forName("UTF-16"));
		assertEquals(10, text.split("\n").length);
	}

	@Test
	void rssFile() throws Exception {
		Project project = site.project();
		Agent agent = project.getAgent("products");
		RSSDataSource ds = new RSSDataSource();
		assertEquals(17, ds.getFields().size());
		assertNotNull(ds.getFieldByName("inputLink"));
		ds.setName("rss");
		ds.setAgent(agent);
		ds.setOutputFileName(new File(dir, "${ProjectName}.rss").getPath());
		((RSSDataSourceField) ds.getFieldByName("channelTitle")).setMask("Shop: ${category}");
		((RSSDataSourceField) ds.getFieldByName("channelLink")).setMask(site.base);
		((RSSDataSourceField) ds.getFieldByName("channelPubDate")).setMask("<current>");
		((RSSDataSourceField) ds.getFieldByName("itemTitle")).setCapture(capture(agent, "name"));
		((RSSDataSourceField) ds.getFieldByName("itemDescription")).setCapture(capture(agent, "description"));
		((RSSDataSourceField) ds.getFieldByName("itemPublishDate")).setMask("<Enter date mask>");
		((RSSDataSourceField) ds.getFieldByName("inputName")).setMask("q");
		project.getDatasourceFolder().addItem(ds);
		File out = new File(dir, "shop.rss");
		assertEquals(Arrays.asList(out.getAbsolutePath()), run(project));
		SyndFeed feed = new SyndFeedInput().build(new XmlReader(out));
		assertEquals("rss_2.0", feed.getFeedType());
		assertEquals("Shop: books", feed.getTitle());
		assertNotNull(feed.getPublishedDate());
		assertEquals(3, feed.getEntries().size());
		assertEquals("Java Basics", feed.getEntries().get(0).getTitle());
		assertEquals("A first book on Java.", feed.getEntries().get(0).getDescription().getValue());
		assertTrue(new String(Files.readAllBytes(out.toPath()), "UTF-8").contains("<textInput>"));
	}

	/** The tables of the database tests, dropped before they are made again. */
	private static final String DROP = "DROP TABLE IF EXISTS detail;DROP TABLE IF EXISTS product;";

	/**
	 * @return the driver with the test credentials (also the data source wizard's test), after the statements
	 *         (separated by ";") ran in miterel_test; the test is skipped when the database is not reachable
	 */
	public static <T extends AbstractDBDataSourceDriver> T reachable(T driver, String statements) throws SQLException {
		driver.setUserName("miterel");
		driver.setUserPassword("miterel");
		Connection c;
		try {
			c = driver.getConnection("miterel_test");
		} catch (SQLException e) {
			Assumptions.assumeTrue(false, driver.getDBName() + " not reachable: " + e.getMessage());
			return null;
		}
		Statement st = c.createStatement();
		for (String sql : statements.split(";")) {
			st.execute(sql);
		}
		c.close();
		return driver;
	}

	@Test
	void mariadb() throws Exception {
		database(reachable(new MySQLDBDDataSourceDriver(), DROP + "CREATE TABLE product (id INT AUTO_INCREMENT PRIMARY KEY, "
				+ "name VARCHAR(100), price DECIMAL(10,2), note VARCHAR(20) DEFAULT 'none');"
				+ "CREATE TABLE detail (id INT AUTO_INCREMENT PRIMARY KEY, product_id INT, description TEXT, "
				+ "FOREIGN KEY (product_id) REFERENCES product(id))"));
	}

	@Test
	void postgresql() throws Exception {
		database(reachable(new PostgresSQLDBDDataSourceDriver(), DROP + "CREATE TABLE product (id SERIAL PRIMARY KEY, "
				+ "name VARCHAR(100), price NUMERIC(10,2), note VARCHAR(20) DEFAULT 'none');"
				+ "CREATE TABLE detail (id SERIAL PRIMARY KEY, product_id INT REFERENCES product(id), description TEXT)"));
		// the generic driver: its class from its jar, the database in its URL
		JDBCDataSourceDriver jdbc = new JDBCDataSourceDriver();
		jdbc.setClazz("org.postgresql.Driver");
		jdbc.getExtraJars().add(new File(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation()
				.toURI()).getPath());
		jdbc.setUrl("jdbc:postgresql://localhost:5432/miterel_test?user=miterel&password=miterel");
		ITable detail = find(((JDBCDataSourceDriver) jdbc.clone()).getSchema("miterel_test").getTables(), "detail");
		assertEquals("product", find(detail.getColums(), "product_id").getForeighKey().getTable().getName());
	}

	/**
	 * The mapping rules: generated keys start skipped, foreign keys are preset from the metadata and take the
	 * parent's generated key, a skipped column is left to its default, parent tables are written first.
	 */
	private void database(IDBDataSourceDriver driver) throws Exception {
		assertNull(driver.getSchema("no_such_db"));
		ISchema schema = driver.getSchema("miterel_test");
		ITable product = find(schema.getTables(), "product");
		ITable detail = find(schema.getTables(), "detail");
		assertEquals(IColumn.MODE_SKIPPED, find(product.getColums(), "id").getMode());
		IColumn fk = find(detail.getColums(), "product_id");
		assertEquals(IColumn.MODE_FOREIGN_KEY, fk.getMode());
		assertEquals("product", fk.getForeighKey().getTable().getName());

		Project project = site.project();
		Agent agent = project.getAgent("products");
		find(product.getColums(), "name").setCapture(capture(agent, "name"));
		find(product.getColums(), "price").setCapture(capture(agent, "price"));
		IColumn note = find(product.getColums(), "note");
		note.setCapture(capture(agent, "name"));
		note.setCapture(null);
		note.setMode(IColumn.MODE_SKIPPED);
		find(detail.getColums(), "description").setCapture(capture(agent, "description"));
		DBDataSource ds = new DBDataSource();
		ds.setName("db");
		ds.setAgent(agent);
		ds.setDriver(driver.clone());
		ds.setCatalog(schema.getName());
		ds.setSchema(schema);
		ds.setTables(Arrays.asList(detail, product));
		project.getDatasourceFolder().addItem(ds);
		Script script = ((InitState) agent.getInitialState()).getScriptOrCreateNew();
		DBOpenStatement open = new DBOpenStatement();
		open.setDatasource(ds);
		script.addStatement(open, 0);
		DBCloseStatement close = new DBCloseStatement();
		close.setDatasource(ds);
		script.addStatement(close);
		assertTrue(run(project).isEmpty());

		Connection c = driver.getConnection("miterel_test");
		ResultSet rs = c.createStatement().executeQuery("SELECT p.name, p.price, p.note, d.description FROM product p "
				+ "JOIN detail d ON d.product_id = p.id ORDER BY p.id");
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(4));
			assertEquals("none", rs.getString(3));
		}
		c.close();
		assertEquals(3, rows.size());
		assertEquals(FIRST, rows.get(0));
	}

	private static <T extends com.miterel.commons.utils.INamedItem> T find(T[] items, String name) {
		for (T item : items) {
			if (item.getName().equalsIgnoreCase(name)) {
				return item;
			}
		}
		throw new AssertionError(name);
	}
}
