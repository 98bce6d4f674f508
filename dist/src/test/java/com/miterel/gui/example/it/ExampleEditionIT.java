package com.miterel.gui.example.it;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The example program's edition: the one definition its configuration adds to the shared plug-ins (by its
 * MITEREL_EDITION), whose product gives the example's window title.
 */
public class ExampleEditionIT {

	private static final Properties EDITIONS = new Properties();
	static {
		EDITIONS.setProperty("ws4ent", "Enterprise");
		EDITIONS.setProperty("ws4lite", "Lite");
		EDITIONS.setProperty("ws4pro", "Professional");
		EDITIONS.setProperty("ws4se", "Standard");
	}

	@Test
	public void productOfTheInstalledEdition() throws Exception {
		File testClasses = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
		File install = new File(testClasses.getParentFile(), "install");
		Properties config = new Properties();
		InputStream in = new FileInputStream(new File(install, "example/configuration/config.ini"));
		config.load(in);
		in.close();
		String bundles = config.getProperty("osgi.bundles");
		String edition = bundles.substring(bundles.lastIndexOf(",reference:file:") + ",reference:file:".length());
		assertTrue(edition.contains("/editions/"), edition);
		Properties version = new Properties();
		String name = config.getProperty("MITEREL_EDITION").substring("ws4".length());
		in = new URL("jar:file:" + edition + "!/com/miterel/gui/" + name + "/version.txt").openStream();
		version.load(in);
		in.close();

		// the example's plug-ins with the test bundle, whose application prints the product
		File area = Files.createTempDirectory("example-it").toFile();
		config.setProperty("osgi.bundles", bundles + ",reference:file:" + testClasses.getAbsolutePath());
		config.setProperty("eclipse.application", "com.miterel.dist.tests.edition");
		File configuration = new File(area, "configuration");
		configuration.mkdirs();
		OutputStream out = new FileOutputStream(new File(configuration, "config.ini"));
		config.store(out, null);
		out.close();
		File osgi = new File(install, "plugins").listFiles((d, n) -> n.startsWith("org.eclipse.osgi-"))[0];
		ProcessBuilder builder = new ProcessBuilder("java", "--add-opens", "java.base/java.lang=ALL-UNNAMED", "-cp",
				new File(install, "launcher.jar") + File.pathSeparator + osgi, "com.miterel.launcher.Launcher",
				"-configuration", configuration.getAbsolutePath(), "-data", new File(area, "workspace").getAbsolutePath(),
				"-consoleLog", "-nosplash");
		builder.redirectErrorStream(true);
		File log = new File(area, "example.log");
		builder.redirectOutput(log);
		Process process = builder.start();
		assertTrue(process.waitFor(120, TimeUnit.SECONDS), "the program did not end");
		List<String> lines = Files.readAllLines(log.toPath());
		int at = lines.indexOf("product");
		assertTrue(at >= 0, lines.toString());

		String id = config.getProperty("MITEREL_EDITION");
		String productName = EDITIONS.getProperty(id);
		assertEquals(Arrays.asList(id, productName, version.getProperty("version"), version.getProperty("build"),
				"MiteRel " + version.getProperty("version") + " " + productName + " (build " + version.getProperty("build")
						+ ")"), lines.subList(at + 1, at + 6));
	}
}
