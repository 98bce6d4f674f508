/*
 * Deletes a pause statement by asking its parent container to remove it.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.statements.PauseStatement;

import org.apache.commons.lang.NotImplementedException;

public class DeletePauseCommand extends AbstractDeleteCommand
{
    private PauseStatement pauseStatement;
    public DeletePauseCommand(PauseStatement pauseStatement)
    {
        this.pauseStatement = pauseStatement;
    }

    @Override
    public void execute()
    {
        // getParent must be non-null here; a statement with no parent fails with a
        // NullPointerException.
        pauseStatement.getParent().removeStatement(pauseStatement);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
