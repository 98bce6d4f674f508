/*
 * Moves or resizes a state in the diagram by giving it new diagram data that holds the new bounds,
 * or the old bounds on undo.
 */
package com.miterel.gui.gef.command;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.Rect;
import com.miterel.core.engine.statemachine.StateDiagramData;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class StateMoveCommand
    extends Command
{
    private IState state;
    private Rectangle oldBounds;
    private Rectangle newBounds;

    public StateMoveCommand(IState state, Rectangle oldBounds, Rectangle newBounds)
    {
        this.state = state;
        this.oldBounds = oldBounds;
        this.newBounds = newBounds;
    }

    public void execute()
    {
        // A fresh StateDiagramData, with only its bounds set, replaces the state's current one.
        // Bounds (40, 60, 120, 80) become Rect(40, 60, 120, 80).
        StateDiagramData dd = new StateDiagramData();
        dd.setBounds(new Rect(newBounds.x, newBounds.y, newBounds.width, newBounds.height));
        state.setDiagramData(dd);
        System.err.println("Move to: " + newBounds);
    }

    public void undo()
    {
        StateDiagramData dd = new StateDiagramData();
        dd.setBounds(new Rect(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height));
        state.setDiagramData(dd);
    }
}
