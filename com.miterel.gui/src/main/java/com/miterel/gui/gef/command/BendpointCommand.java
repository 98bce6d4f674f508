/*
 * Base GEF command for editing one bendpoint of a state link; subclasses read the link, bendpoint
 * index, location and pair of relative dimensions through the protected getters. The static
 * toModel and toGEF convert between the editor's WireBendpoint and the engine's bendpoint, copying
 * the weight and the two relative offsets. They link each pair of objects to each other, so a
 * later conversion updates and returns the already linked object rather than making a new one.
 */
package com.miterel.gui.gef.command;

import com.miterel.core.engine.statemachine.IBendPoint;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.IWiredBendPoint;
import com.miterel.core.engine.statemachine.WireBendPoint;
import com.miterel.gui.gef.editor.WireBendpoint;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class BendpointCommand
    extends Command
{
    protected int index;
    protected Point location;
    protected IStateLink wire;
    private Dimension firstRelativeDimension;
    private Dimension secondRelativeDimension;

    protected Dimension getFirstRelativeDimension()
    {
        return firstRelativeDimension;
    }

    protected Dimension getSecondRelativeDimension()
    {
        return secondRelativeDimension;
    }

    protected int getIndex()
    {
        return index;
    }

    protected Point getLocation()
    {
        return location;
    }

    protected IStateLink getWire()
    {
        return wire;
    }

    /**
     * Redo runs execute again, so a subclass's execute must be repeatable and must recapture any
     * undo state it needs.
     */
    public void redo()
    {
        execute();
    }

    public void setRelativeDimensions(Dimension dim1, Dimension dim2)
    {
        firstRelativeDimension = dim1;
        secondRelativeDimension = dim2;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public void setLocation(Point p)
    {
        location = p;
    }

    public void setWire(IStateLink w)
    {
        wire = w;
    }

    /**
     * When a model point is already linked, that object is updated in place and returned, so it
     * must be a WireBendPoint for the cast. Otherwise a new WireBendPoint is built and given this
     * GEF point as its data, which toGEF later finds and reuses.
     */
    public static IBendPoint toModel(WireBendpoint wbp)
    {
        if (wbp.getOriginal() != null) {
            IWiredBendPoint ret = wbp.getOriginal();
            update(wbp, (WireBendPoint)ret);
            return ret;
        } else {
            WireBendPoint ret = new WireBendPoint();
            update(wbp, ret);
            ret.setData(wbp);
            return ret;
        }
    }

    private static void update(WireBendpoint wbp, WireBendPoint bp)
    {
        // Dimension width and height become Point x and y, so a first dimension of (10, -5) gives
        // P1 (10, -5).
        bp.setP1(new com.miterel.core.engine.statemachine.Point(wbp.getFirstRelativeDimension().width, wbp.getFirstRelativeDimension().height));
        bp.setP2(new com.miterel.core.engine.statemachine.Point(wbp.getSecondRelativeDimension().width, wbp.getSecondRelativeDimension().height));
        bp.setWeight(wbp.getWeight());
    }

    /**
     * The model point must be an IWiredBendPoint, and its data, when set, must be a WireBendpoint,
     * or the casts throw.
     */
    public static WireBendpoint toGEF(IBendPoint modelBendPoint)
    {
        IWiredBendPoint wbp = (IWiredBendPoint)modelBendPoint;
        WireBendpoint bendpoint;
        if (wbp.getData() != null) {
            bendpoint = (WireBendpoint)wbp.getData();
            update(wbp, bendpoint);
            return bendpoint;
        }
        bendpoint = new WireBendpoint();

        update(wbp, bendpoint);
        bendpoint.setOriginal(wbp);
        return bendpoint;
    }

    private static void update(IWiredBendPoint wbp, WireBendpoint bendpoint)
    {
        bendpoint.setWeight(wbp.getWeight());
        bendpoint.setRelativeDimensions(new Dimension(wbp.getP1().x, wbp.getP1().y), 
                                   new Dimension(wbp.getP2().x, wbp.getP2().y));
    }
}
