/*
 * Deletes a scroll-page statement by asking the container returned by its getParent to remove it.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.statements.ScrollPageStatement;

import org.apache.commons.lang.NotImplementedException;

public class DeleteScrollCommand extends AbstractDeleteCommand
{
    private ScrollPageStatement scrollStatement;

    public DeleteScrollCommand(ScrollPageStatement scrollStatement)
    {
        this.scrollStatement = scrollStatement;
    }

    @Override
    public void execute()
    {
        // Only the container is changed here; the statement keeps its own parent reference after
        // this call.
        scrollStatement.getParent().removeStatement(scrollStatement);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
