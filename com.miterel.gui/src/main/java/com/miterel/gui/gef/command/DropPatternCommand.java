/*
 * Drops a pattern onto the statement area shown by a figure, choosing the container and index the
 * same way as the crawler drop. A state's script, created when absent, or a script receives the
 * pattern at its end; a statement receives it before or after itself. The choice is handed to the
 * owner agent's fireDropObject together with the pattern.
 */
package com.miterel.gui.gef.command;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.patterns.IPattern;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.gef.commands.Command;

public class DropPatternCommand
    extends Command
{
    private IPattern pattern;
    private IMyFigure figure;
    private MyAbstractStatementEditPart.FeedbackPosition pos;

    public DropPatternCommand(IMyFigure figure, IPattern pattern, MyAbstractStatementEditPart.FeedbackPosition pos)
    {
        this.pattern = pattern;
        this.figure = figure;
        this.pos = pos;
    }

    public void execute()
    {
        // The instanceof test is false only for a null figure, in which case nothing happens.
        if (figure instanceof IMyFigure) {
            Object targetModel = figure.getEditPart().getModel();
            IStatementContainer statementContainer = null;
            int newIndex = 0;
            // The new Script is set on the state before the agent is told of the drop, so the
            // state keeps it.
            if (targetModel instanceof IState) {
                Script script = (Script) ((IState)targetModel).getScript();
                if (script == null) {
                    script = new Script();
                    ((IState)targetModel).setScript(script);
                }
                statementContainer = script;
                if (script == null) {
                    newIndex = 0;
                } else {
                    newIndex = script.getStatements().length;
                }
            } else if (targetModel instanceof Script) {
                statementContainer = (Script) targetModel;
                newIndex = statementContainer.getStatements().length;
            }
            else {

                statementContainer = (IStatementContainer) figure.getEditPart().getParent().getModel();
                // findPos gives the statement's position in its container. With fpBottom the
                // pattern goes after the statement, so position 0 becomes 1; any other position
                // value inserts it before the statement.
                newIndex = statementContainer.findPos((IStatement) targetModel);
                if (pos == MyAbstractStatementEditPart.FeedbackPosition.fpBottom)
                    newIndex++;
            }
            if (statementContainer != null)
                (statementContainer).getOwnerAgent().fireDropObject(statementContainer, pattern, newIndex);
        }
    }
}
