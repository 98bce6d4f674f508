package com.miterel.gui.example.it;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.osgi.framework.Bundle;

import com.miterel.commons.utils.MiscUtils;

/**
 * The example program's window title: the product of the one edition definition its configuration adds to the shared
 * plug-ins (by its MITEREL_EDITION), then the agent's name.
 */
@ExtendWith(ExampleProgram.class)
public class ExampleEditionIT {

	private static final Properties EDITIONS = new Properties();
	static {
		EDITIONS.setProperty("ws4ent", "Enterprise");
		EDITIONS.setProperty("ws4lite", "Lite");
		EDITIONS.setProperty("ws4pro", "Professional");
		EDITIONS.setProperty("ws4se", "Standard");
	}

	@Test
	public void windowTitledWithTheInstalledEditionsProduct() throws Exception {
		String id = MiscUtils.getMiteRelEdition();
		String name = id.substring("ws4".length());
		Bundle edition = Platform.getBundle("com.miterel.gui." + name);
		assertTrue(edition.getLocation().contains("/editions/"), edition.getLocation());
		Properties version = new Properties();
		InputStream in = edition.getEntry("com/miterel/gui/" + name + "/version.txt").openStream();
		version.load(in);
		in.close();
		assertEquals("MiteRel " + version.getProperty("version") + " " + EDITIONS.getProperty(id) + " (build "
				+ version.getProperty("build") + ") - products", TestExample.shell().getText());
	}
}
