/*
 * Declares the callback that IWorkspaceFolder.accept takes for visiting workspace tree items.
 */
package com.miterel.gui.workspace;

public interface IWorkspaceProjectItemVisitor {
  public void visit(IWorkspaceProjectItem item);
}
