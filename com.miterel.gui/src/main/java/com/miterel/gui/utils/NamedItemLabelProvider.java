package com.miterel.gui.utils;

import com.miterel.commons.utils.INamedItem;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider that shows the name of an {@link INamedItem}; other elements show their
 * toString.
 */
public class NamedItemLabelProvider extends LabelProvider {

	private static NamedItemLabelProvider instance = new NamedItemLabelProvider();

	public static NamedItemLabelProvider getInstance() {
		return instance;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof INamedItem) {
			return StringUtils.defaultString(((INamedItem) element).getName());
		}
		return element == null ? "" : element.toString();
	}
}
