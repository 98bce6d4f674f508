package com.miterel.core.engine.statements;

import com.miterel.core.engine.IStatement;

/**
 * A statement that acts on a node of the page.
 */
public interface IPageActionStatement extends IStatement {

	/** The data is an XPath of the node (relative to the current record when it starts with "."). */
	int MODE_NODE = 1;
	/** The data is the text of the link. */
	int MODE_TEXT = 2;

	int getMode();

	String getData();
}
