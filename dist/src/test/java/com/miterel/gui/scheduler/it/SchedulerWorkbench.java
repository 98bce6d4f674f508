package com.miterel.gui.scheduler.it;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Runs a test class inside the scheduler workbench, behind the licence check: <code>@ExtendWith(SchedulerWorkbench.class)</code>.
 * <p>
 * Once a JVM, it starts Equinox in-process over the installation's scheduler plug-ins (dist/target/install, laid out by
 * the package phase) plus the test classes as a bundle (<code>com.miterel.dist.tests</code>, see
 * src/test/resources/META-INF/MANIFEST.MF and plugin.xml), whose application {@link TestWorkbench} runs the scheduler's
 * own workbench advisors without the licence job. JUnit sees the test class from the class path; each of its methods
 * (tests, before/after each/all; no parameters) is run instead on the copy of the class the test bundle loads, on the
 * workbench's UI thread, so the test calls the scheduler's classes directly.
 * <p>
 * A subclass runs the tests inside another program of the installation instead (see
 * {@link com.miterel.gui.example.it.ExampleProgram}): it names the program, the test bundle's application that runs
 * it and calls {@link TestWorkbench#ready} with its display, the program's arguments and class path packages the
 * tests use. Equinox starts once a JVM, so each test class runs in a JVM of its own (failsafe's reuseForks=false).
 */
public class SchedulerWorkbench implements InvocationInterceptor {

	private static final String BUNDLE = "com.miterel.dist.tests";

	private static Bundle tests;
	private static Method runInUI;
	private static volatile Throwable failure;

	/** the bundle's instance of each test instance JUnit made */
	private static final Map<Object, Object> instances = new WeakHashMap<Object, Object>();

	/** The program of the installation (its configuration) the tests run in. */
	protected String program() {
		return "scheduler";
	}

	/** The test bundle's application that runs the program. */
	protected String application() {
		return BUNDLE + ".workbench";
	}

	/** Packages of the class path the tests use besides JUnit's (the scheduler's: the FTP server's), each after a comma. */
	protected String packages() {
		return ",org.apache.ftpserver,org.apache.ftpserver.ftplet,org.apache.ftpserver.impl,org.apache.ftpserver.listener,"
				+ "org.apache.ftpserver.usermanager.impl";
	}

	/** The program's arguments; the folder is the test run's own. */
	protected List<String> arguments(File area) throws Exception {
		return Collections.emptyList();
	}

	private static synchronized Bundle start(SchedulerWorkbench program) throws Exception {
		if (tests != null) {
			return tests;
		}
		File testClasses = new File(SchedulerWorkbench.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File install = new File(testClasses.getParentFile(), "install");
		File area = Files.createTempDirectory(program.program() + "-it").toFile();
		Properties config = new Properties();
		InputStream in = new FileInputStream(new File(install, program.program() + "/configuration/config.ini"));
		config.load(in);
		in.close();
		config.setProperty("osgi.bundles", config.getProperty("osgi.bundles") + ",reference:file:" + testClasses.getAbsolutePath());
		config.setProperty("eclipse.application", program.application());
		// JUnit's classes come from the class path, as the test engine sees them
		config.setProperty("org.osgi.framework.system.packages.extra",
				"org.junit.jupiter.api,org.junit.jupiter.api.extension,org.junit.jupiter.api.function,org.opentest4j,org.apiguardian.api"
						+ program.packages());
		File configuration = new File(area, "configuration");
		configuration.mkdirs();
		OutputStream out = new FileOutputStream(new File(configuration, "config.ini"));
		config.store(out, null);
		out.close();
		List<String> options = new ArrayList<String>(List.of("-configuration", configuration.getAbsolutePath(), "-data",
				new File(area, "workspace").getAbsolutePath(), "-consoleLog", "-nosplash"));
		options.addAll(program.arguments(area));
		final String[] args = options.toArray(new String[0]);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					EclipseStarter.startup(args, null);
					EclipseStarter.run(null);
				} catch (Throwable t) {
					failure = t;
				}
			}
		}, "workbench");
		thread.setDaemon(true);
		thread.start();

		long end = System.currentTimeMillis() + 120000;
		Bundle bundle = null;
		while (bundle == null) {
			if (failure != null) {
				throw new IllegalStateException("the workbench did not start", failure);
			}
			if (System.currentTimeMillis() > end) {
				throw new IllegalStateException("the test bundle was not installed");
			}
			BundleContext context = EclipseStarter.getSystemBundleContext();
			if (context != null) {
				for (Bundle b : context.getBundles()) {
					if (BUNDLE.equals(b.getSymbolicName())) {
						bundle = b;
					}
				}
			}
			Thread.sleep(200);
		}
		Class<?> workbench = bundle.loadClass(TestWorkbench.class.getName());
		Boolean opened = (Boolean) workbench.getMethod("await", long.class).invoke(null,
				Long.valueOf(end - System.currentTimeMillis()));
		if (!opened.booleanValue()) {
			throw new IllegalStateException("the workbench window did not open", failure);
		}
		runInUI = workbench.getMethod("runInUI", Object.class, Method.class);
		tests = bundle;
		return tests;
	}

	private void run(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context) throws Throwable {
		Bundle bundle = start(this);
		invocation.skip();
		Method method = context.getExecutable();
		Class<?> type = bundle.loadClass(method.getDeclaringClass().getName());
		Object target = null;
		if (context.getTarget().isPresent()) {
			Object key = context.getTarget().get();
			synchronized (instances) {
				target = instances.get(key);
				if (target == null) {
					Constructor<?> constructor = bundle.loadClass(key.getClass().getName()).getDeclaredConstructor();
					constructor.setAccessible(true);
					target = constructor.newInstance();
					instances.put(key, target);
				}
			}
		}
		Method inBundle = type.getDeclaredMethod(method.getName());
		inBundle.setAccessible(true);
		Throwable thrown = (Throwable) runInUI.invoke(null, target, inBundle);
		if (thrown != null) {
			throw thrown;
		}
	}

	@Override
	public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		run(invocation, context);
	}

	@Override
	public void interceptBeforeAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		run(invocation, context);
	}

	@Override
	public void interceptAfterAllMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		run(invocation, context);
	}

	@Override
	public void interceptBeforeEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		run(invocation, context);
	}

	@Override
	public void interceptAfterEachMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
			ExtensionContext extensionContext) throws Throwable {
		run(invocation, context);
	}
}
