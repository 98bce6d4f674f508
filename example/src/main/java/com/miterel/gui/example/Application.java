package com.miterel.gui.example;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.gui.gef.editor.GraphicalViewerCreator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Library example: a workbench that shows an agent of a project file in the agent diagram editor.
 * Arguments: project file, then optionally the agent's name (else the project's first agent).
 * The window title is the product title of the edition definition the installation adds (MITEREL_EDITION);
 * the menu bar opens the library's dialogs, the installed preference pages and the Properties view.
 */
public class Application implements IApplication {

	/** The project and the agent the workbench shows. */
	static Project project;
	static Agent agent;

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
		project = new ProjectSerializer().load(args.get(0));
		agent = args.size() > 1 ? project.getAgent(args.get(1)) : project.getAllAgents()[0];
		if (agent == null) {
			System.err.println("No agent " + args.get(1) + " in " + args.get(0));
			return EXIT_OK;
		}
		Display display = PlatformUI.createDisplay();
		try {
			GraphicalViewerCreator.setPreferenceStore(new PreferenceStore());
			PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
			return EXIT_OK;
		} finally {
			display.dispose();
		}
	}

	public void stop() {
	}
}
