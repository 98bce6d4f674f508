/*
 * Deletes a select statement by removing it from its parent container and then clearing its parent
 * reference.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.statements.SelectStatement;

import org.apache.commons.lang.NotImplementedException;

public class DeleteSelectCommand extends AbstractDeleteCommand
{
    private SelectStatement selectStatement;

    public DeleteSelectCommand(SelectStatement selectStatement)
    {
        this.selectStatement = selectStatement;
    }

    @Override
    public void execute()
    {
        // Removal goes first because the container is reached through getParent, which
        // setParent(null) below clears.
        selectStatement.getParent().removeStatement(selectStatement);
        selectStatement.setParent(null);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
