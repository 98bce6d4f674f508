package com.miterel.core.engine.patterns;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.IObjectChangeListener;

/**
 * A value of a pattern's record.
 */
public interface IDataPatternField extends INamedItem {

	/**
	 * @return the XPath of the value under the record's node; blank means the node's text
	 */
	String getFrom();

	void addObjectChangeListener(IObjectChangeListener listener);

	void removeObjectChangeListener(IObjectChangeListener listener);
}
