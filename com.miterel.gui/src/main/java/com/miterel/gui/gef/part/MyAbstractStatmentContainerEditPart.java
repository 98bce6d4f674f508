package com.miterel.gui.gef.part;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;

import org.eclipse.gef.EditPart;

/**
 * Base of the parts whose statement holds other statements (scripts, capture blocks, crawlers).
 */
public abstract class MyAbstractStatmentContainerEditPart extends MyAbstractStatementEditPart {

	/**
	 * Moves the statement of <code>child</code> into this container: first for
	 * {@link FeedbackPosition#fpTop}, last otherwise.
	 */
	public void drop(EditPart child, FeedbackPosition position) {
		IStatement statement = (IStatement) child.getModel();
		IStatementContainer container = (IStatementContainer) getModel();
		if (statement.getParent() != null) {
			statement.getParent().removeStatement(statement);
		}
		container.addStatement(statement, position == FeedbackPosition.fpTop ? 0 : container.getStatements().length);
	}
}
