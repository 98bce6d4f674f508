package com.miterel.gui.example;

import com.miterel.gui.gef.editor.AgentGraphEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The agent diagram editor on the example's agent; the Properties view shows its data sources' property tabs, which
 * the library's plug-ins contribute under {@link #getContributorId()}.
 */
public class AgentView extends ViewPart implements ITabbedPropertySheetPageContributor {

	public static final String ID = "com.miterel.gui.example.agentView";

	private Composite parent;

	public void createPartControl(Composite parent) {
		this.parent = parent;
		new AgentGraphEditor(parent).setAgent(Application.agent);
	}

	public void setFocus() {
		parent.setFocus();
	}

	public String getContributorId() {
		return "com.miterel.gui.propertyContributor";
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IPropertySheetPage.class)
			return adapter.cast(new TabbedPropertySheetPage(this));
		return super.getAdapter(adapter);
	}
}
