package com.miterel.gui.example.it;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.properties.PropertySheet;

import com.miterel.gui.scheduler.it.TestWorkbench;

/**
 * The test bundle's application over the example's plug-ins ({@link ExampleProgram}): runs the example's own
 * application (com.miterel.gui.example.application) on this thread; once its window shows, the tests run on its
 * display ({@link TestWorkbench#ready}).
 */
public class TestExample implements IApplication {

	private static volatile Shell shell;

	public Object start(IApplicationContext context) throws Exception {
		final Thread thread = Thread.currentThread();
		Thread watch = new Thread(new Runnable() {
			public void run() {
				// the example makes its display; once it runs its events (a display still in the making throws)
				while (true) {
					try {
						Thread.sleep(100);
						final Display display = Display.findDisplay(thread);
						if (display != null) {
							display.asyncExec(new Runnable() {
								public void run() {
									for (Shell s : display.getShells()) {
										if (s.isVisible()) {
											shell = s;
											TestWorkbench.ready(display);
											return;
										}
									}
									display.timerExec(100, this);
								}
							});
							return;
						}
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
					}
				}
			}
		}, "example-watch");
		watch.setDaemon(true);
		watch.start();
		IApplication example = (IApplication) Platform.getExtensionRegistry()
				.getExtension("org.eclipse.core.runtime.applications", "com.miterel.gui.example.application")
				.getConfigurationElements()[0].getChildren("run")[0].createExecutableExtension("class");
		return example.start(context);
	}

	public void stop() {
	}

	/** The example's window. */
	public static Shell shell() {
		return shell;
	}

	/**
	 * Chooses an item of the window's menu bar (menu, item; texts as shown, without accelerators) as a click does; a
	 * dialog it opens blocks until closed.
	 */
	public static void menu(String menu, String item) {
		for (MenuItem m : shell.getMenuBar().getItems()) {
			if (menu.equals(m.getText())) {
				Menu items = m.getMenu();
				items.notifyListeners(SWT.Show, new Event());
				for (MenuItem i : items.getItems()) {
					if (item.equals(i.getText().split("\t")[0])) {
						i.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		}
		throw new AssertionError("no menu item " + menu + " > " + item);
	}

	/** The control of the page the Properties view shows. */
	public static Composite properties() {
		PropertySheet sheet = (PropertySheet) TestWorkbench.page().findView(IPageLayout.ID_PROP_SHEET);
		return (Composite) sheet.getCurrentPage().getControl();
	}

	/** The first control of a type after the label with the caption, in the order of the widget tree. */
	public static <T extends Control> T after(Composite root, String caption, Class<T> type) {
		boolean after = false;
		for (Control control : TestWorkbench.findAll(root, Control.class)) {
			if (after && type.isInstance(control)) {
				return type.cast(control);
			}
			after |= control instanceof Label && caption.equals(((Label) control).getText());
		}
		throw new AssertionError("no " + type.getSimpleName() + " after " + caption);
	}
}
