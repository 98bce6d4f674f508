package com.miterel.core.engine.patterns;

import org.w3c.dom.Node;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.IProjectItem;

/**
 * Finds the link to the next page of a list.
 */
public interface INextPagePattern extends IPattern, IProjectItem {

	/**
	 * @return the node to follow to the next page, null on the last page
	 */
	Node findNext(IBrowser browser);
}
