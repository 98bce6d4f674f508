/*
 * Declares the workspace manager behind the GUI. It owns a tree of folders and workspace projects,
 * rooted at getProjectTree, and tracks the selected project and item. It loads and saves projects,
 * keeps count of unsaved ones and notifies the IWorkspaceListener instances added through
 * addWorkspaceListener. Both engine Project objects and their IWorkspaceProject wrappers are
 * accepted, and the findWorkspaceProject overloads lead back from a project to its wrapper.
 */
package com.miterel.gui.workspace;

import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.Project;

import java.io.File;
import java.io.IOException;

public interface IWorkspaceManager {
  
  /**
   * This overload takes a bare engine Project; the other addProject overload takes an
   * IWorkspaceProject wrapper.
   */
  public void addProject(IWorkspaceFolder folder, Project project); 
  
  //called upon the startup
  public void restoreState();
  //call this method to save the state of all the projects
  public void saveState() throws IOException;
  public void addWorkspaceListener(IWorkspaceListener listener);
  public void removeWorkspaceListener(IWorkspaceListener listener);

  public IWorkspaceFolder getProjectTree();
  public void addProject(IWorkspaceFolder folder, IWorkspaceProject project);
  public void addProjects(IWorkspaceFolder folder, IWorkspaceProject[] projects);
  public void removeProject(IWorkspaceProject project);
  
  public void addFolder(IWorkspaceFolder parent, String name);
  public void removeFolder(IWorkspaceFolder folder);
  
  public void setSelectedProject(Project project);
  public void setSelectedItem(Object item);
  
  public Project getSelectedProject();
  public Object getSelectedItem();
  
  /**
   * The three lookups find a workspace project from a UUID string, an engine Project or a file.
   */
  public IWorkspaceProject findWorkspaceProject(String uuid); 
  public IWorkspaceProject findWorkspaceProject(Project project);
  public IWorkspaceProject findWorkspaceProject(File file);
  
  /**
   * Takes the project and file strings of a failed load together with the exception it raised.
   */
  public void failedToLoadProject(String project ,String file, Exception e); 
  public void loadProjectIntoWorkspace(IWorkspaceProject projectFile);
  //saves the project if it is modified
  public void saveProject(Project project);
  //save all the projects which are not saved
  public void saveAllUnsavedProjects();
  public Project[] getUnsavedProjects(); 
  
  public boolean hasUnsavedProjects();
  //this can be null value
  public IWorkspaceProject getCurrentProject();
  public boolean isEmpty();
  @Deprecated
  public void notifyProjectChanged(Project project);
  
  public void saveAgentResult(AgentStatInfo info);
  /**
   * moveBefore and moveAfter place an item next to a target item in the tree, and moveToFolder
   * puts it under the given parent folder.
   */
  public void moveBefore(IWorkspaceProjectItem item, IWorkspaceProjectItem target);
  public void moveAfter(IWorkspaceProjectItem item, IWorkspaceProjectItem target);
  public void moveToFolder(IWorkspaceFolder parent, IWorkspaceProjectItem item);
  public void selectProject(IWorkspaceProject project);
  public void setPendingProject(IWorkspaceProject project);
}
