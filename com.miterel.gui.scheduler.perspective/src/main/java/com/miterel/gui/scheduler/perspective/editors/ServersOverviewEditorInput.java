package com.miterel.gui.scheduler.perspective.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the servers overview editor. The editor shows the servers of the server service, so there is one input
 * for it: {@link #DEFAULT_INPUT}; every instance equals every other, so the workbench opens the editor once.
 */
public class ServersOverviewEditorInput implements IEditorInput {

	public static final ServersOverviewEditorInput DEFAULT_INPUT = new ServersOverviewEditorInput();

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public String getName() {
		return "Servers Overview";
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		return "Overview of the scheduler servers";
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ServersOverviewEditorInput;
	}

	@Override
	public int hashCode() {
		return ServersOverviewEditorInput.class.hashCode();
	}
}
