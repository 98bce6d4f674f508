/*
 * Moves a link's bendpoint. Execute saves the current bendpoint at the index as a GEF copy, then
 * writes a new one built from the relative dimensions. Undo writes the saved copy back at the same
 * index.
 */
package com.miterel.gui.gef.command;

import com.miterel.gui.gef.editor.WireBendpoint;

import org.eclipse.draw2d.Bendpoint;

public class MoveBendpointCommand
    extends BendpointCommand
{
    private Bendpoint oldBendpoint;

    public MoveBendpointCommand()
    {
    }

    public void execute()
    {
        WireBendpoint newBendPoint = new WireBendpoint();
        newBendPoint.setRelativeDimensions(getFirstRelativeDimension(), getSecondRelativeDimension());
        // This capture happens before setBendpoint, so undo restores the value the link held when
        // this execute ran.
        this.setOldBendpoint(toGEF(getWire().getBendpoints()[getIndex()]));
        getWire().setBendpoint(getIndex(), toModel(newBendPoint));
        super.execute();
    }

    protected Bendpoint getOldBendpoint()
    {
        return oldBendpoint;
    }

    public void setOldBendpoint(Bendpoint oldBendpoint)
    {
        this.oldBendpoint = oldBendpoint;
    }

    public void undo()
    {
        super.undo();
        getWire().setBendpoint(getIndex(), toModel((WireBendpoint)getOldBendpoint()));
    }
}
