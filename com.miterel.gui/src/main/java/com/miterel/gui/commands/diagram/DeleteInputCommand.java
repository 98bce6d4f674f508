/*
 * Deletes an input statement by marking the owning project as modified, removing the statement
 * from its parent container and then clearing the statement's parent reference.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.statements.InputStatement;

import org.apache.commons.lang.NotImplementedException;

public class DeleteInputCommand extends AbstractDeleteCommand
{
    private InputStatement inputStatement;

    public DeleteInputCommand(InputStatement inputStatement)
    {
        this.inputStatement = inputStatement;
    }

    @Override
    public void execute()
    {
        // The container is held in a local so it is still available for the removal once the
        // statement is cut loose from it.
        IStatementContainer parent = inputStatement.getParent();
        inputStatement.getOwnerProject().setModified(true);
        parent.removeStatement(inputStatement);
        inputStatement.setParent(null);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
