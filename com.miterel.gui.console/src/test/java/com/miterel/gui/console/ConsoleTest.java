package com.miterel.gui.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.core.engine.TestSite;

/**
 * The console's options, each run as the application runs the console, over the test site.
 */
public class ConsoleTest {

	private static final String BOOKS = "Data captured: #1 - Java Basics, 10.00, A first book on Java.";
	private static final String MUSIC = "Data captured: #1 - Blue Train, 12.00, A jazz record.";

	private static TestSite site;
	private static String project;

	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		System.setProperty(MiscUtils.EDITION_PROPERTY, "ws4pro");
		site = new TestSite();
		project = site.saveProject(dir).getPath();
	}

	@AfterAll
	static void stop() {
		site.stop();
	}

	/**
	 * @return what the console printed, as the application runs it
	 */
	private static String console(String... args) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			new Console().start(args);
		} catch (TerminateException e) {
			System.out.println("Console terminated: " + e.getMessage());
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = new String(buffer.toByteArray());
		out.print(text);
		return text;
	}

	private static String file(String name, String text) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return file.getPath();
	}

	@Test
	void help() {
		String text = console("-help");
		assertTrue(text.contains("usage: ws4console.exe"));
		for (String option : new String[] { "-file", "-list", "-run", "-param", "-paramfile", "-paramsheet",
				"-paramseparator", "-urlfile", "-version", "-lic", "-silent", "-dbg" }) {
			assertTrue(text.contains(option + " "), option);
		}
		assertTrue(console().contains("usage: ws4console.exe"));
	}

	@Test
	void version() {
		String text = console("-version");
		assertTrue(text.contains("version:    4.0.0"));
		assertTrue(text.contains("build:      400"));
		assertTrue(text.contains("build date: "));
		assertFalse(text.contains("trial expiration date"));
	}

	@Test
	void licence() {
		assertTrue(console("-lic").contains("Licensed to: null null (null), trial: yes, expiration date: no"));
	}

	@Test
	void list() {
		String text = console("-file", project, "-list");
		assertTrue(text.contains("\n--- patterns:\n\titems\n\tdetail\n\ttitle\n\tnext\n"));
		assertTrue(text.contains("\n--- data source:\n"));
		assertTrue(text.contains("\n--- agents:\n\tproducts\n\tpages\n"));
	}

	@Test
	void run() throws Exception {
		String text = console("-file", project, "-run", "products");
		assertTrue(text.contains("[INFO] Agent 'products' - started"));
		assertTrue(text.contains(BOOKS));
		assertTrue(text.contains("Data captured: #3 - XPath Pocket, 7.25, Paths through documents."));
		assertTrue(text.contains("[INFO] Agent 'products' - stopped"));

		assertTrue(console("-file", project, "-run", "nobody").contains(
				"Console terminated: Agent 'nobody' is not found in the '" + project + "'"));
		assertTrue(console("-file", "missing.zws", "-run", "products").contains(
				"Console terminated: File 'missing.zws' does not exisits"));
		String broken = file("broken.zws", "<project><agents>");
		assertTrue(console("-file", broken, "-run", "products").contains(
				"Console terminated: Error while reading project file '" + broken + "'"));
	}

	@Test
	void param() {
		String text = console("-file", project, "-run", "products", "-param", "Category=music");
		assertTrue(text.contains(MUSIC));
		assertFalse(text.contains("Java Basics"));
	}

	@Test
	void paramFiles() throws Exception {
		String csv = file("params.csv", "category,other\nbooks,1\nmusic,2\n");
		String text = console("-file", project, "-run", "products", "-paramfile", csv);
		assertTrue(text.contains("Loaded 2 parameters from"));
		assertTrue(text.indexOf(BOOKS) < text.indexOf(MUSIC) && text.indexOf(BOOKS) >= 0);

		String txt = file("params.txt", "Category;other\nmusic;1\n");
		assertTrue(console("-file", project, "-run", "products", "-paramfile", txt, "-paramseparator", ";").contains(
				MUSIC));

		String xml = file("params.xml", "<parameters><parameter><param name='category' value='music'/></parameter>"
				+ "<parameter><param name='category' value='books'/></parameter></parameters>");
		text = console("-file", project, "-run", "products", "-paramfile", xml);
		assertTrue(text.indexOf(MUSIC) < text.indexOf(BOOKS) && text.indexOf(MUSIC) >= 0);

		File xls = new File(dir, "params.xls");
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet("runs");
		sheet.createRow(0).createCell(0).setCellValue("category");
		sheet.createRow(1).createCell(0).setCellValue("music");
		sheet.createRow(2).createCell(0).setCellValue("books");
		FileOutputStream out = new FileOutputStream(xls);
		book.write(out);
		out.close();
		book.close();
		text = console("-file", project, "-run", "products", "-paramfile", xls.getPath(), "-paramsheet", "runs");
		assertTrue(text.indexOf(MUSIC) < text.indexOf(BOOKS) && text.indexOf(MUSIC) >= 0);
		assertTrue(console("-file", project, "-run", "products", "-paramfile", xls.getPath(), "-paramsheet", "none")
				.contains("Console terminated: Sheet 'none' is not found"));
	}

	@Test
	void urlFile() throws Exception {
		String urls = file("urls.txt", site.base + "item-b2.html\n" + site.base + "item-b3.html\n");
		String text = console("-file", project, "-run", "pages", "-urlfile", urls);
		assertTrue(text.contains("Read 2 lines from url file list"));
		assertTrue(text.contains("Data captured: #1 - " + site.base + "item-b2.html, Eclipse RCP"));
		assertTrue(text.contains("Data captured: #2 - " + site.base + "item-b3.html, XPath Pocket"));

		text = console("-file", project, "-run", "products", "-urlfile", file("music.txt", site.base + "music-1.html"));
		assertTrue(text.contains(MUSIC));
	}
}
