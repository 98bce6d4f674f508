package com.miterel.gui.example;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * The agent diagram fills the window; the Properties view opens below it.
 */
public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.miterel.gui.example.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(false);
		layout.addStandaloneView(AgentView.ID, false, IPageLayout.TOP, 0.95f, layout.getEditorArea());
		layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.6f, AgentView.ID);
	}
}
