/*
 * Places the state figures of an agent diagram in one column at x 10, top to bottom in child
 * order, each at its preferred size and 30 px below the previous one. Any stored position is
 * ignored: getConstraint rebuilds a rectangle from a figure's current location with -1 sizes, and
 * layout keeps only the sizes. The container's preferred size is the union of all child bounds
 * plus its insets.
 */
package com.miterel.gui.gef.layout;

import com.miterel.gui.gef.figures.MyStateFigure;
import com.miterel.gui.gef.part.AgentEditPart;

import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

public class AgentAutomaticLayout extends AbstractLayout {

    private static final int DELTA_Y = 30;

    private AgentEditPart diagram;
    private Map figureToBoundsMap;
    private Map partsToNodeMap;

    public AgentAutomaticLayout(AgentEditPart diagram) {
        super();

        this.diagram = diagram;
    }

    /* (non-Javadoc)
      * @see org.eclipse.draw2d.AbstractLayout#calculatePreferredSize(org.eclipse.draw2d.IFigure, int, int)
      */
    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        // Validating first lays out the children, so their bounds are current before they are
        // unioned.
        container.validate();
        List children = container.getChildren();
        // Start at the client area's location and grow to cover all children.
        Rectangle result = new Rectangle().setLocation(container.getClientArea().getLocation());

        for (int i = 0; i < children.size(); i++) {
            result.union(((IFigure) children.get(i)).getBounds());
        }
        result.resize(container.getInsets().getWidth(), container.getInsets()
                .getHeight());
        return result.getSize();

    }

    /**
     * Stacks the children vertically, separated by DELTA_Y.
     */
    public void layout(IFigure container) {
        // Example: preferred heights 100 and 120 put the first two children at y 10 and 140, and a
        // third at 290.
        int x = 10;
        int y = 10;
        for (IFigure child : (List<IFigure>) container.getChildren()) {
            Rectangle constraint = (Rectangle) getConstraint(child);
            if (constraint == null) {
                continue;
            }
            // A -1 side is taken from the child's preferred size, asked with the same -1 hints.
            if (constraint.width == -1 || constraint.height == -1) {
                Dimension preferredSize = child.getPreferredSize(constraint.width, constraint.height);
                constraint = constraint.getCopy();
                if (constraint.width == -1) {
                    constraint.width = preferredSize.width;
                }
                if (constraint.height == -1) {
                    constraint.height = preferredSize.height;
                }
            }
            Rectangle translated = new Rectangle(x, y, constraint.width, constraint.height);
            y += translated.height + DELTA_Y;
            child.setBounds(translated);
        }
    }

    public Object getConstraint(IFigure figure) {
        // Every child must be a MyStateFigure; any other figure makes this cast throw
        // ClassCastException.
        MyStateFigure childFigure = (MyStateFigure) figure;

        Rectangle bounds = childFigure.getBounds();
        return new Rectangle(bounds.x,bounds.y,-1,-1);
    }
}
