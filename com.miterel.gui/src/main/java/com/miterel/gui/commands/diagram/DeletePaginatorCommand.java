/*
 * Removes a paginator statement from its parent container and detaches it, keeping the parent in a
 * field so revert can add the statement back to the same container.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.statements.AbstractStatement;

public class DeletePaginatorCommand extends AbstractDeleteCommand
{
    private AbstractStatement paginatorStatement;
    /**
     * Null until execute runs; after that it holds the container the paginator was removed from.
     */
    private IStatementContainer parent;

    public DeletePaginatorCommand(AbstractStatement paginatorStatement)
    {
        super("Delete Paginator");
        this.paginatorStatement = paginatorStatement;
    }

    @Override
    public void execute()
    {
        parent = paginatorStatement.getParent();
        parent.removeStatement(paginatorStatement);
        paginatorStatement.setParent(null);
    }

    @Override
    public void revert()
    {
        // Works only after execute has filled in parent; adding the paginator back sets its parent
        // again.
        parent.addStatement(paginatorStatement);
    }
}
