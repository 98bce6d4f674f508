package com.miterel.core.engine.patterns;

import java.util.List;

import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;
import com.miterel.core.IObjectChangeListener;

/**
 * Finds the records of a page, each with the values of the pattern's fields.
 */
public interface IDataIteratorPattern extends IDataPattern {

	IDataPatternField[] getFields();

	/**
	 * @param context the node the pattern looks under when its expression is relative, else null
	 */
	List<PatternMatch> findMatches(IBrowser browser, Node context);

	void addObjectChangeListener(IObjectChangeListener listener);

	void removeObjectChangeListener(IObjectChangeListener listener);
}
