package com.miterel.gui.example;

import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.gui.dialogs.HintBuilder;
import com.miterel.gui.dialogs.HintColBuilder;
import com.miterel.gui.dialogs.HintDialog;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.gef.editor.AgentGraphEditor;
import com.miterel.gui.gef.editor.GraphicalViewerCreator;
import com.miterel.gui.shared.AbstractMiteRelDefinition;
import com.miterel.gui.wizard.datasource.Wiz_DatasourceWithDB;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Library example: shows an agent of a project file in the agent diagram editor.
 * Arguments: project file, then optionally the agent's name (else the project's first agent).
 * The window title is the product title of the edition definition the installation adds (MITEREL_EDITION);
 * the menu bar opens the library's dialogs and the installed preference pages.
 */
public class Application implements IApplication {

	/** The id under which the library's plug-ins contribute property tabs (their plugin.xml). */
	private static final String PROPERTY_CONTRIBUTOR = "com.miterel.gui.propertyContributor";

	public Object start(IApplicationContext context) throws Exception {
		// the launcher passes its own options (-nosplash) through
		List<String> args = new ArrayList<String>();
		for (String arg : Platform.getApplicationArgs()) {
			if (!arg.startsWith("-"))
				args.add(arg);
		}
		if (args.isEmpty()) {
			System.err.println("Usage: example <project.zws> [agent]");
			return EXIT_OK;
		}
		Project project = new ProjectSerializer().load(args.get(0));
		Agent agent = args.size() > 1 ? project.getAgent(args.get(1)) : project.getAllAgents()[0];
		if (agent == null) {
			System.err.println("No agent " + args.get(1) + " in " + args.get(0));
			return EXIT_OK;
		}
		Display display = new Display();
		try {
			GraphicalViewerCreator.setPreferenceStore(new PreferenceStore());
			Shell shell = new Shell(display);
			shell.setText(AbstractMiteRelDefinition.getMiteRelProduct().getProductTitle() + " - " + agent.getName());
			shell.setLayout(new FillLayout());
			createMenuBar(shell, project, agent);
			new AgentGraphEditor(shell).setAgent(agent);
			shell.setSize(900, 700);
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
			return EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}

	private void createMenuBar(final Shell shell, final Project project, final Agent agent) {
		Menu bar = new Menu(shell, SWT.BAR);
		shell.setMenuBar(bar);
		Menu file = addMenu(bar, "&File");
		addItem(file, "New &Data Source...", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new MyWizardDialog(shell, new Wiz_DatasourceWithDB(project, agent)).open();
			}
		});
		addItem(file, "Data Source &Properties...", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				showProperties(shell, project);
			}
		});
		addItem(file, "E&xit", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		createWindowMenu(shell, bar);
		Menu help = addMenu(bar, "&Help");
		addItem(help, "&Hint...", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HintDialog dialog = new HintDialog(shell);
				dialog.setHint(new HintBuilder().setTitle("Agent diagram")
						.setMessage("How to read the diagram")
						.addColumn(new HintColBuilder()
								.addCell("<p><span color=\"header\" font=\"header\">States</span></p>"
										+ "<p>Each state of the agent is a box with its script of statements.</p>")
								.addCell("<p>See <a href=\"https://www.eclipse.org/gef/\">GEF</a> for the editor framework.</p>"))
						.build());
				dialog.open();
			}
		});
	}

	/**
	 * Shows the property tabs of the project's last data source (the one the wizard made last) in a window of its own.
	 */
	private void showProperties(Shell shell, Project project) {
		IDatasource[] datasources = project.getAllDatasources();
		if (datasources.length == 0) {
			MessageDialog.openInformation(shell, "Properties", "The project has no data source; File > New Data Source... makes one.");
			return;
		}
		IDatasource datasource = datasources[datasources.length - 1];
		Shell window = new Shell(shell, SWT.SHELL_TRIM);
		window.setText("Properties - " + datasource.getName());
		window.setLayout(new FillLayout());
		final TabbedPropertySheetPage page = new TabbedPropertySheetPage(new ITabbedPropertySheetPageContributor() {
			public String getContributorId() {
				return PROPERTY_CONTRIBUTOR;
			}
		});
		page.init(windowlessSite());
		page.createControl(window);
		page.selectionChanged(null, new StructuredSelection(datasource));
		window.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				page.dispose();
			}
		});
		window.setSize(600, 400);
		window.open();
	}

	/**
	 * The site of a page shown outside a workbench: the example is a plain SWT program, so the page's site, its
	 * workbench window and part service are one object that answers nothing.
	 */
	private static IPageSite windowlessSite() {
		return (IPageSite) Proxy.newProxyInstance(Application.class.getClassLoader(),
				new Class<?>[] { IPageSite.class, IWorkbenchWindow.class, IPartService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						if (type.isInstance(proxy))
							return proxy;
						return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
					}
				});
	}

	/** Window > Preferences...: the installed preference pages (org.eclipse.ui.preferencePages). */
	private void createWindowMenu(final Shell shell, Menu bar) {
		Menu window = addMenu(bar, "&Window");
		addItem(window, "&Preferences...", new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new PreferenceDialog(shell, createPreferenceManager()).open();
			}
		});
	}

	/** A node for each installed preference page, under the page its category names. */
	private PreferenceManager createPreferenceManager() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(
				"org.eclipse.ui.preferencePages");
		Map<String, IPreferenceNode> nodes = new LinkedHashMap<String, IPreferenceNode>();
		for (IConfigurationElement element : elements) {
			try {
				IPreferencePage page = (IPreferencePage) element.createExecutableExtension("class");
				if (page instanceof IWorkbenchPreferencePage)
					((IWorkbenchPreferencePage) page).init(null);
				page.setTitle(element.getAttribute("name"));
				nodes.put(element.getAttribute("id"), new PreferenceNode(element.getAttribute("id"), page));
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		PreferenceManager manager = new PreferenceManager();
		for (IConfigurationElement element : elements) {
			IPreferenceNode node = nodes.get(element.getAttribute("id"));
			IPreferenceNode category = nodes.get(element.getAttribute("category"));
			if (node == null)
				continue;
			if (category != null)
				category.add(node);
			else
				manager.addToRoot(node);
		}
		return manager;
	}

	/** A menu of the menu bar. */
	protected Menu addMenu(Menu bar, String text) {
		MenuItem item = new MenuItem(bar, SWT.CASCADE);
		item.setText(text);
		Menu menu = new Menu(item);
		item.setMenu(menu);
		return menu;
	}

	/** An item of a menu that runs the listener. */
	protected MenuItem addItem(Menu menu, String text, SelectionAdapter listener) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(listener);
		return item;
	}
}
