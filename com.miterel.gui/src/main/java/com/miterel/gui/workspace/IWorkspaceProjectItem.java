/*
 * Declares the shared node type of the workspace tree: a named item with a parent link that can be
 * set.
 */
package com.miterel.gui.workspace;

import com.miterel.commons.utils.INamedItem;

public interface IWorkspaceProjectItem extends INamedItem {
  public IWorkspaceProjectItem getParent();
  public void setParent(IWorkspaceProjectItem item);
}
