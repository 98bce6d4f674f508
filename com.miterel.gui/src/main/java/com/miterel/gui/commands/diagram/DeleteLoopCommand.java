/*
 * Deletes a loop statement together with what its body depends on. A visitor walks the loop,
 * collecting the page states that state-follower statements link to and every capture statement it
 * meets. The inherited deleteStates and deleteCapturesDependecies then handle those sets. Only
 * after that is the loop removed from its parent and detached, and the parent's owner state is
 * told that captures changed.
 */
package com.miterel.gui.commands.diagram;

import com.google.common.collect.Sets;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.PageState;
import com.miterel.core.engine.statements.ICaptureStatement;
import com.miterel.core.engine.statements.LoopStatement;

import java.util.Set;

import org.apache.commons.lang.NotImplementedException;

public class DeleteLoopCommand extends AbstractDeleteCommand
{
    private LoopStatement loopStatement;
    private IStatementContainer parent;

    public DeleteLoopCommand(LoopStatement loopStatement)
    {
        super("Delete Loop");
        this.loopStatement = loopStatement;
    }

    @Override
    public void execute()
    {
        // Hash sets keep each page state and capture once, even when several statements in the
        // loop point at the same one.
        final Set<PageState> statesToDelete = Sets.newHashSet();
        final Set<ICaptureStatement> capturesToDelete = Sets.newHashSet();
        loopStatement.accept(new IStatementVisitor() {
            public void visit(IStatement statement) {
                if (statement instanceof IStateFollowerStatement) {
                    IStateLink link = ((IStateFollowerStatement)statement).getLink();
                    // A missing link, or a link whose target is not a PageState, adds nothing to
                    // the deletion set.
                    if (link != null && link.getTarget() instanceof PageState)
                        statesToDelete.add((PageState)link.getTarget());
                }
                if (statement instanceof ICaptureStatement)
                    capturesToDelete.add((ICaptureStatement)statement);
            }
        });
        deleteStates(statesToDelete);
        deleteCapturesDependecies(loopStatement.getOwnerAgent(), capturesToDelete);

        // The parent must be read before setParent(null) clears it, since the change event below
        // is fired on that container's owner state.
        parent = loopStatement.getParent();
        parent.removeStatement(loopStatement);
        loopStatement.setParent(null);
        parent.getOwnerState().fireStateChanged(IState.StateChanged.scCaptureChanged);
    }

    @Override
    public void revert()
    {
        throw new NotImplementedException();
    }
}
