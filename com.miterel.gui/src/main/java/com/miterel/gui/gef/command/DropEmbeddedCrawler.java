/*
 * Drops an embedded crawler onto the statement area shown by a figure. Execute picks a statement
 * container and an insertion index from the figure's model and the feedback position. It then
 * passes the container, crawler and index to the container's owner agent through fireDropObject.
 */
package com.miterel.gui.gef.command;

import com.miterel.core.engine.EmbeddedCrawler;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.gef.commands.Command;

public class DropEmbeddedCrawler
    extends Command
{
    private IMyFigure figure;
    private MyAbstractStatementEditPart.FeedbackPosition pos;
    private EmbeddedCrawler crawler;

    public DropEmbeddedCrawler(IMyFigure figure, EmbeddedCrawler crawler, MyAbstractStatementEditPart.FeedbackPosition pos)
    {
        this.figure = figure;
        this.pos = pos;
        this.crawler = crawler;
    }

    public void execute()
    {
        Object targetModel = figure.getEditPart().getModel();
        IStatementContainer statementContainer = null;
        int newIndex = 0;
        // A state with no script first gets a new Script set on it, so the crawler is appended
        // after the script's existing statements.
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

            // Any other model is taken as a statement, so it must be an IStatement inside the
            // parent part's IStatementContainer, or the casts throw. With fpBottom the index moves
            // past the statement, so a statement at position 2 gives index 3.
            statementContainer = (IStatementContainer) figure.getEditPart().getParent().getModel();
            newIndex = statementContainer.findPos((IStatement) targetModel);
            if (pos == MyAbstractStatementEditPart.FeedbackPosition.fpBottom)
                newIndex++;
        }
        if (statementContainer != null)
            (statementContainer).getOwnerAgent().fireDropObject(statementContainer, crawler, newIndex);
    }
}
