package com.miterel.core.engine;

import com.miterel.commons.utils.INamedItem;

/**
 * An item of the project tree.
 */
public interface IProjectItem extends INamedItem {

	IProjectItem getParent();

	void setParent(IProjectItem parent);
}
