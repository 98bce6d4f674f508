package com.miterel.gui.example;

import com.miterel.core.datasource.IDatasource;
import com.miterel.gui.dialogs.HintBuilder;
import com.miterel.gui.dialogs.HintColBuilder;
import com.miterel.gui.dialogs.HintDialog;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.wizard.datasource.Wiz_DatasourceWithDB;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.views.properties.PropertyShowInContext;
import org.eclipse.ui.views.properties.PropertySheet;

/**
 * The menu bar: File (New Data Source..., Data Source Properties..., Exit), Window (Preferences) and Help (Hint...).
 */
public class ApplicationActionBarAdvisor extends ActionBarAdvisor {

	private IAction newDatasource;
	private IAction properties;
	private IAction exit;
	private IAction preferences;
	private IAction hint;

	public ApplicationActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	protected void makeActions(final IWorkbenchWindow window) {
		newDatasource = new Action("New &Data Source...") {
			public void run() {
				new MyWizardDialog(window.getShell(), new Wiz_DatasourceWithDB(Application.project, Application.agent)).open();
			}
		};
		properties = new Action("Data Source &Properties...") {
			public void run() {
				showProperties(window);
			}
		};
		hint = new Action("&Hint...") {
			public void run() {
				HintDialog dialog = new HintDialog(window.getShell());
				dialog.setHint(new HintBuilder().setTitle("Agent diagram")
						.setMessage("How to read the diagram")
						.addColumn(new HintColBuilder()
								.addCell("<p><span color=\"header\" font=\"header\">States</span></p>"
										+ "<p>Each state of the agent is a box with its script of statements.</p>")
								.addCell("<p>See <a href=\"https://www.eclipse.org/gef/\">GEF</a> for the editor framework.</p>"))
						.build());
				dialog.open();
			}
		};
		exit = ActionFactory.QUIT.create(window);
		register(exit);
		preferences = ActionFactory.PREFERENCES.create(window);
		register(preferences);
	}

	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		file.add(newDatasource);
		file.add(properties);
		file.add(exit);
		MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		window.add(preferences);
		MenuManager help = new MenuManager("&Help", IWorkbenchActionConstants.M_HELP);
		help.add(hint);
		menuBar.add(file);
		menuBar.add(window);
		menuBar.add(help);
	}

	/**
	 * Shows the property tabs of the project's last data source (the one the wizard made last) in the Properties view.
	 */
	private void showProperties(IWorkbenchWindow window) {
		IDatasource[] datasources = Application.project.getAllDatasources();
		if (datasources.length == 0) {
			MessageDialog.openInformation(window.getShell(), "Properties", "The project has no data source; File > New Data Source... makes one.");
			return;
		}
		try {
			IWorkbenchPage page = window.getActivePage();
			PropertySheet sheet = (PropertySheet) page.showView(IPageLayout.ID_PROP_SHEET);
			sheet.show(new PropertyShowInContext(page.findView(AgentView.ID),
					new StructuredSelection(datasources[datasources.length - 1])));
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
