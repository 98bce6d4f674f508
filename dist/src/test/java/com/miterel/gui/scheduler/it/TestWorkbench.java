package com.miterel.gui.scheduler.it;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.progress.UIJob;

import com.miterel.gui.scheduler.Application;
import com.miterel.gui.scheduler.ApplicationWorkbenchAdvisor;
import com.miterel.gui.scheduler.ApplicationWorkbenchWindowAdvisor;
import com.miterel.gui.scheduler.perspective.editors.ServersOverviewEditor;
import com.miterel.gui.scheduler.perspective.editors.ServersOverviewEditorInput;

/**
 * The application of the test bundle: the scheduler's workbench as {@link Application} runs it, with the scheduler's
 * advisors, but its window opens without the "Initialize Security" job (the tests begin behind the licence check): the
 * scheduler perspective, the servers overview editor and the welcome wizard as the product's window advisor opens them.
 * <p>
 * Tests (see {@link SchedulerWorkbench}) run on the UI thread; the static helpers here wait for the workbench while its
 * events run, answer modal dialogs and find widgets (also for another program's tests, see {@link #ready}).
 */
public class TestWorkbench implements IApplication {

	private static final CountDownLatch opened = new CountDownLatch(1);
	private static volatile Display display;

	public Object start(IApplicationContext context) throws Exception {
		Application.init();
		display = PlatformUI.createDisplay();
		try {
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor() {
				public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
					return new ApplicationWorkbenchWindowAdvisor(configurer) {
						public void postWindowOpen() {
							opened(this, getWindowConfigurer());
						}
					};
				}
			});
		} finally {
			display.dispose();
		}
		return EXIT_OK;
	}

	public void stop() {
	}

	/** What the product's window advisor does after the window opens, but the licence job. */
	private static void opened(final ApplicationWorkbenchWindowAdvisor advisor, final IWorkbenchWindowConfigurer configurer) {
		try {
			page().openEditor(ServersOverviewEditorInput.DEFAULT_INPUT, ServersOverviewEditor.ID);
		} catch (PartInitException e) {
			throw new IllegalStateException(e);
		}
		UIJob job = new UIJob(display, "Starting Wizard") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				try {
					Method show = ApplicationWorkbenchWindowAdvisor.class.getDeclaredMethod("showWizardViewIfNecessary",
							IWorkbenchWindowConfigurer.class);
					show.setAccessible(true);
					show.invoke(advisor, configurer);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					opened.countDown();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/** Waits until the workbench window has opened. */
	public static boolean await(long millis) throws InterruptedException {
		return opened.await(millis, TimeUnit.MILLISECONDS);
	}

	/** For a test application of another program: its window shows, the tests run on its display. */
	public static void ready(Display programDisplay) {
		display = programDisplay;
		opened.countDown();
	}

	/** Runs a test's method on the UI thread; returns what it threw. */
	public static Throwable runInUI(final Object target, final Method method) {
		final Throwable[] thrown = new Throwable[1];
		display.syncExec(new Runnable() {
			public void run() {
				try {
					method.invoke(target);
				} catch (InvocationTargetException e) {
					thrown[0] = e.getCause();
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		return thrown[0];
	}

	public static Display display() {
		return display;
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** Runs the workbench's events until the condition holds; fails after the given seconds. */
	public static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		Runnable wake = new Runnable() {
			public void run() {
			}
		};
		while (!condition.call().booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for: " + what);
			}
			if (!display.readAndDispatch()) {
				display.timerExec(50, wake);
				display.sleep();
			}
		}
	}

	/** Runs the workbench's events for the given time. */
	public static void pause(int millis) throws Exception {
		final long end = System.currentTimeMillis() + millis;
		waitUntil("pause", millis / 1000 + 2, new Callable<Boolean>() {
			public Boolean call() {
				return Boolean.valueOf(System.currentTimeMillis() >= end);
			}
		});
	}

	/** What a test does with a shell (a modal dialog) once it shows. */
	public interface ShellAction {
		void run(Shell shell) throws Throwable;
	}

	/** A watch for a shell: {@link #check()} after the step that opens it. */
	public static final class ShellWatch {
		private volatile boolean seen;
		private volatile Throwable failure;

		public void check() throws Throwable {
			if (failure != null) {
				throw failure;
			}
			if (!seen) {
				throw new AssertionError("the shell did not show");
			}
		}
	}

	/**
	 * Watches for a shell with the given title (for the next 30 seconds) and runs the action on it once it shows; a
	 * failing action closes the shell. Call it before the step that opens a modal dialog.
	 */
	public static ShellWatch onShell(final String title, final ShellAction action) {
		final ShellWatch watch = new ShellWatch();
		final long end = System.currentTimeMillis() + 30000;
		display.timerExec(100, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && title.equals(shell.getText())) {
						watch.seen = true;
						try {
							action.run(shell);
						} catch (Throwable t) {
							watch.failure = t;
							if (!shell.isDisposed()) {
								shell.close();
							}
						}
						return;
					}
				}
				if (System.currentTimeMillis() < end) {
					display.timerExec(100, this);
				}
			}
		});
		return watch;
	}

	/** The controls of a type under a composite, in the order of the widget tree. */
	public static <T extends Control> List<T> findAll(Composite root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control control : root.getChildren()) {
			if (type.isInstance(control)) {
				found.add(type.cast(control));
			}
			if (control instanceof Composite) {
				found.addAll(findAll((Composite) control, type));
			}
		}
		return found;
	}

	/** The first button or label under a composite with the given text. */
	public static <T extends Control> T find(Composite root, Class<T> type, String text) {
		for (T control : findAll(root, type)) {
			String t = control instanceof Button ? ((Button) control).getText()
					: control instanceof Label ? ((Label) control).getText() : null;
			if (text.equals(t)) {
				return control;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " '" + text + "'");
	}

	/** Presses a button as a click does. */
	public static void click(Button button) {
		if (!button.isEnabled()) {
			throw new AssertionError("button '" + button.getText() + "' is disabled");
		}
		button.notifyListeners(SWT.Selection, new Event());
	}
}
