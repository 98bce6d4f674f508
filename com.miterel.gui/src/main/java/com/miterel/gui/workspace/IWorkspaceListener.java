/*
 * Declares the callbacks a workspace manager raises to its observers; every event passes the
 * manager that raised it, along with the affected engine project, workspace project or selected
 * item.
 */
package com.miterel.gui.workspace;

import com.miterel.core.engine.Project;

public interface IWorkspaceListener {
	public void projectSelected(IWorkspaceManager workspace, Project project);
	public void itemSelected(IWorkspaceManager workspace, Object item);
	public void workspaceChanged(IWorkspaceManager workspace);
	public void projectLoading(IWorkspaceManager workspace, IWorkspaceProject project, boolean pending);
	public void projectAdded(IWorkspaceManager workspace, IWorkspaceProject project);
	public void projectChanged(IWorkspaceManager workspace, Project project);
}
