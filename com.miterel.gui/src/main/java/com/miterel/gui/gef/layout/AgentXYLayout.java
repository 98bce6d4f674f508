/*
 * Free-positioning layout for agent diagrams built on draw2d XYLayout. A state figure without a
 * stored constraint is placed from its incoming link: below the figure of the link's source state
 * and below that state's other targets, moved right when the link comes from a statement inside a
 * loop. The computed rectangle is stored, so a figure is placed this way only once. After each
 * layout pass the agent part is told to ignore diagram data changes and to write the state bounds
 * into the model.
 */
package com.miterel.gui.gef.layout;

import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.Script;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statements.AbstractStatement;
import com.miterel.core.engine.statements.LoopStatement;
import com.miterel.gui.gef.figures.AgentEditorFigure;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.MyFigure;
import com.miterel.gui.gef.figures.MyStateFigure;
import com.miterel.gui.gef.part.AgentEditPart;

import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class AgentXYLayout extends XYLayout {

    /**
     * Extra x shift for a figure reached through a loop link, added on top of the source figure's
     * width.
     */
    private static final int NEXT_LEVEL_X_OFFSET = 100;

    private AgentEditPart agentPart;

    public AgentXYLayout(AgentEditPart agentPart) {
        super();

        this.agentPart = agentPart;
    }

    public void layout(IFigure container) {
        // The ignore flag is raised before setStateModelBounds runs and is never cleared in this
        // class.
        super.layout(container);
        this.agentPart.setIgnoreDiagramDataChanges(true);
        this.agentPart.setStateModelBounds();
    }

    /**
     * Returning (0,0) instead of the client area location makes XYLayout use each constraint as
     * given, with no offset added.
     */
    public Point getOrigin(IFigure figure) {
        return new Point(0, 0);
    }

    public Object getConstraint(IFigure figure) {

        Object constraint =constraints.get(figure);

        if(constraint == null){
            if (figure instanceof MyStateFigure ) {
                MyStateFigure stateFigure = ((MyStateFigure) figure);
                IState state = stateFigure.getEditPart().getState();

                // The first matching link that has an AgentEditorFigure ancestor decides the
                // position; later input links are not looked at.
                for(IStateLink link: state.getInputLinks()){
                    // find intended link which has this figure as its destination
                    if(link.getTarget() == state) {

                        IState inputState = link.getSource();
                        boolean isInsideLoop = isInsideLoop(link.getSourceStatement());

                        AgentEditorFigure parent = findAgentEditorFigure(figure);
                        if(parent != null){
                            IMyFigure lastCreatedFigure = getFigureFromModel(parent,inputState);

                            // Expects the source state to already have a figure among the editor
                            // figure's children, since a missing one gives null here.
                            Rectangle bounds = lastCreatedFigure.getBounds();

                            int x = bounds.x;

                            if(isInsideLoop) x+= bounds.width;    // to get to the right of previous one

                            int y = bounds.y + bounds.height;

                            // y ends below the lowest sibling target on the same side: loop
                            // targets are compared only with loop targets, the others only with
                            // the others.
                            for(IStateLink siblingLink : inputState.getOutputLinks()){

                                IMyFigure childFigure = getFigureFromModel(parent,siblingLink.getTarget());

                                // skip if it is the processing link
                                if(link == siblingLink){
                                    continue;
                                }

                                boolean siblingInsideLoop = isInsideLoop(siblingLink.getSourceStatement());

                                if(isInsideLoop && siblingInsideLoop){
                                    Rectangle r2 = childFigure.getBounds();
                                    y = Math.max(y,r2.y+r2.height);
                                }else if(! isInsideLoop && ! siblingInsideLoop){
                                    Rectangle r2 = childFigure.getBounds();
                                    y = Math.max(y,r2.y+r2.height);
                                }
                            }

                            // Example: source at (10,10,100,80) and a non-loop sibling at
                            // (10,140,100,60) give y = max(90, 200) = 200, so the figure goes to
                            // (10,250); the same link from inside a loop, with no loop siblings,
                            // goes to (210,140). Sizes stay -1, so XYLayout uses the preferred
                            // size.
                            Rectangle newRectangle = new Rectangle(x+ (isInsideLoop ? NEXT_LEVEL_X_OFFSET : 0), y+50, -1, -1);
                            constraints.put(figure, newRectangle);

                            return newRectangle;
                        }
                    }
                }
            }
        }else{
            // A stored constraint of another type falls through to the current-location fallback.
            if (constraint instanceof Rectangle)
                return constraint;

        }

        // Fallback: keep the current location and let the preferred size decide the size.
        Rectangle bounds = figure.getBounds();
        return new Rectangle(bounds.x,bounds.y,-1,-1);
    }

    /**
     * The search starts at the parent, so the figure itself is never returned; null when no
     * ancestor is an AgentEditorFigure.
     */
    public static AgentEditorFigure findAgentEditorFigure(IFigure figure){

        IFigure parent = figure.getParent();

        while(parent != null && ! (parent instanceof AgentEditorFigure)){
            parent = parent.getParent();
        }

        return (AgentEditorFigure) parent;
    }

    /**
     * Check if a specific statement is placed inside a loop or not.
     *
     * @param statement statement to check
     * @return final result
     */
    public static boolean isInsideLoop(IStatement statement){


        if(statement.getParent() == null)
            return false;   // it is not even inside a script

        if(statement.getParent() instanceof Script){
            return false;   // not inside loop
        }

        // Statements owned by an InitState count as outside a loop whatever their nesting.
        if(statement.getOwnerState() instanceof InitState){
            return false; // since it doesn't belong to a loop
        }

        // True only two levels up: the statement's container must itself sit directly in a
        // LoopStatement. The cast expects that container to be an AbstractStatement.
        if(statement.getParent() instanceof IStatementContainer){
            AbstractStatement statementContainer = (AbstractStatement) statement.getParent();

            // the container of the statement is a direct child of a loop
            if(statementContainer != null &&
                    statementContainer.getParent() != null &&
                    statementContainer.getParent() instanceof LoopStatement){
                return true;
            }

            return false;
        }

        return false;
    }

    private IMyFigure getFigureFromModel(AgentEditorFigure parent,Object destination){
        // Each child must be a MyFigure for this cast; models are compared by identity, and the
        // first match wins.
        for(MyFigure figure : (List<MyFigure>)parent.getChildren()){
            if(figure.getEditPart().getModel() == destination) return figure;
        }

        return null;
    }
}
