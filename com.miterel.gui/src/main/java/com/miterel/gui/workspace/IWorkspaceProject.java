/*
 * Declares a workspace tree entry that links a location string to an engine Project and reports
 * whether it exists, is loaded or is modified.
 */
package com.miterel.gui.workspace;

import com.miterel.core.engine.Project;

public interface IWorkspaceProject extends IWorkspaceProjectItem {
  public boolean isExists();
  public boolean isModified(); 
  public void setProject(Project project);
  public Project getProject();
  public void setLocation(String file);
  public String getLocation();
  public boolean isLoaded();
}
