/*
 * Implements every IWorkspaceListener callback as an empty method. A listener can extend it and
 * override only the events it needs, while the rest do nothing.
 */
package com.miterel.gui.workspace;

import com.miterel.core.engine.Project;

public class WorkspaceAdapter implements IWorkspaceListener {

	@Override
	public void projectSelected(IWorkspaceManager workspace, Project project) {
	}

	@Override
	public void projectChanged(IWorkspaceManager workspace, Project project) {
	}

	@Override
	public void workspaceChanged(IWorkspaceManager workspace) {
	}

	@Override
	public void itemSelected(IWorkspaceManager workspace, Object item) {
	}

	@Override
	public void projectAdded(IWorkspaceManager workspace, IWorkspaceProject project) {
	}

	/**
	 * This method is empty like the others, so a subclass that follows loading must override it to
	 * read the pending flag.
	 */
	@Override
	public void projectLoading(IWorkspaceManager workspace, IWorkspaceProject project, boolean pending) {
	}

}
