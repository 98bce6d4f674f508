package com.miterel.gui.gef.command;

import com.miterel.gui.gef.editor.WireBendpoint;

/**
 * Inserts a new bendpoint into the link at the stored index.
 */
public class CreateBendpointCommand
    extends BendpointCommand
{
    public CreateBendpointCommand()
    {
    }

    public void execute()
    {
        WireBendpoint wbp = new WireBendpoint();
        wbp.setRelativeDimensions(getFirstRelativeDimension(), getSecondRelativeDimension());
        getWire().insertBendpoint(getIndex(), toModel(wbp));
        super.execute();
    }

    public void undo()
    {
        super.undo();
        getWire().removeBendpoint(getIndex());
    }
}
