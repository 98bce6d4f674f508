package com.miterel.gui.example.it;

import java.io.File;
import java.util.Collections;
import java.util.List;

import com.miterel.core.engine.TestSite;
import com.miterel.gui.scheduler.it.SchedulerWorkbench;

/**
 * Runs a test class inside the example program: <code>@ExtendWith(ExampleProgram.class)</code>. The example's
 * configuration with the test bundle, whose application {@link TestExample} runs the example's own application on the
 * project of the test site (engine test jar, written here) and lets the tests run on its display; the helpers are
 * {@link com.miterel.gui.scheduler.it.TestWorkbench}'s and {@link TestExample}'s.
 */
public class ExampleProgram extends SchedulerWorkbench {

	@Override
	protected String program() {
		return "example";
	}

	@Override
	protected String application() {
		return "com.miterel.dist.tests.example";
	}

	/** GreenMail, the SMTP server of the mail test */
	@Override
	protected String packages() {
		return ",com.icegreen.greenmail.util,com.icegreen.greenmail.user,jakarta.mail,jakarta.mail.internet";
	}

	@Override
	protected List<String> arguments(File area) throws Exception {
		TestSite site = new TestSite();
		try {
			return Collections.singletonList(site.saveProject(area).getAbsolutePath());
		} finally {
			site.stop();
		}
	}
}
