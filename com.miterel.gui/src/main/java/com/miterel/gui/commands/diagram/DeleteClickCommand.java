/*
 * Deletes a click statement from the diagram model: when the statement has a state link, the
 * link's target and the link go to the inherited deleteOrphanState, and the link is removed from
 * the owning agent before the statement leaves its parent.
 */
package com.miterel.gui.commands.diagram;

import com.miterel.core.engine.Agent;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statements.ClickNodeStatement;

import org.apache.commons.lang.NotImplementedException;

public class DeleteClickCommand extends AbstractDeleteCommand
{
    private ClickNodeStatement clickNodeStatement;

    public DeleteClickCommand(ClickNodeStatement clickNodeStatement)
    {
        this.clickNodeStatement = clickNodeStatement;
    }

    @Override
    public void execute()
    {
        Agent ownerAgent = clickNodeStatement.getOwnerAgent();
        IStateLink link = clickNodeStatement.getLink();
        // A click without a link has no target state, so only the statement removal below runs.
        if (link != null) {
            deleteOrphanState(link.getTarget(), link);
            ownerAgent.removeLink(link);
        }
        clickNodeStatement.getParent().removeStatement(clickNodeStatement);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
