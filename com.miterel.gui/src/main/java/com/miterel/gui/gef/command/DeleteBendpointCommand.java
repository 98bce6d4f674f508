package com.miterel.gui.gef.command;

import com.miterel.core.engine.statemachine.IBendPoint;

/**
 * Removes the bendpoint at the stored index and keeps it so it can be put back on undo.
 */
public class DeleteBendpointCommand
    extends BendpointCommand
{
    private IBendPoint bendpoint;

    public DeleteBendpointCommand()
    {
    }

    public void execute()
    {
        bendpoint = getWire().getBendpoints()[getIndex()];
        getWire().removeBendpoint(getIndex());
        super.execute();
    }

    public void undo()
    {
        super.undo();
        getWire().insertBendpoint(getIndex(), bendpoint);
    }
}
