package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.List;

import com.miterel.commons.utils.ArrayHelper;

/**
 * A folder of the project tree.
 */
public class ProjectFolder implements IProjectItem {

	private String name;
	private IProjectItem parent;
	public List<IProjectItem> children = new ArrayList<IProjectItem>();

	public ProjectFolder(IProjectItem parent) {
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return null;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public void addItem(IProjectItem item) {
		item.setParent(this);
		children.add(item);
	}

	public IProjectItem[] getChildren() {
		return ArrayHelper.toArray(children, IProjectItem.class);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	/**
	 * Adds the items of that kind in this folder and its sub-folders to <code>result</code>.
	 */
	<T> List<T> collect(Class<T> clazz, List<T> result) {
		for (IProjectItem item : children) {
			if (clazz.isInstance(item)) {
				result.add(clazz.cast(item));
			}
			if (item instanceof ProjectFolder) {
				((ProjectFolder) item).collect(clazz, result);
			}
		}
		return result;
	}

	@Override
	public String toString() {
		return name;
	}
}
