/*
 * Declares a folder node of the workspace tree: a project item holding ordered child items that
 * can be listed, found by index, inserted at a position, removed, cleared or visited.
 */
package com.miterel.gui.workspace;

public interface IWorkspaceFolder extends IWorkspaceProjectItem {
  public void accept(IWorkspaceProjectItemVisitor visitor);
  public boolean hasChildren(); 
  public void clear();
  public IWorkspaceProjectItem[] getChildren();
  public int indexOf(IWorkspaceProjectItem item);
  public void removeChild(IWorkspaceProjectItem item);
  public void addChild(IWorkspaceProjectItem item, int index);
  public void addChild(IWorkspaceProjectItem item);
}
