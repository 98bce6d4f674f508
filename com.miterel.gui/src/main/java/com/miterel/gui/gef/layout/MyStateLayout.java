/*
 * Lays out a state's children: any TitleLabelFigure spans the full client width at the top, and
 * every other child is stacked under it at the width left between the side margins, each at its
 * preferred height with 3 px between. The title's height is measured in a first pass, so its place
 * in the child list does not matter. calculatePreferredSize gives the widest child plus insets and
 * margins, by the sum of child heights and spacing.
 */
package com.miterel.gui.gef.layout;

import com.miterel.gui.gef.figures.TitleLabelFigure;

import java.util.List;

import org.eclipse.draw2d.AbstractHintLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class MyStateLayout extends AbstractHintLayout {

    public static final int DEFAULT_MARGIN = 10;
    /**
     * Margins apply to stacked children only; the title covers them.
     */
    public int leftMargin = DEFAULT_MARGIN; /* margin of children from left and right */
    public int rightMargin = DEFAULT_MARGIN;
    /**
     * @see org.eclipse.draw2d.LayoutManager#layout(org.eclipse.draw2d.IFigure)
     */
    public void layout(IFigure container) {
        Point offset = container.getClientArea().getLocation();

        // Goes negative when the client area is narrower than both margins together.
        int hintW = container.getClientArea().width - leftMargin - rightMargin; /* space for all statements */
        int hintH = -1;    /* no height hint */

        int dy = 0;        /* space for title */

        List children = container.getChildren();
        IFigure child;

        /* find title and calculate its size */
        for (int i = 0; i < children.size(); i++) {
            child = (IFigure) children.get(i);
            // If several TitleLabelFigures exist, the last one's height wins.
            if (child instanceof TitleLabelFigure) {
                Dimension d = getChildSize(child, hintW, hintH);
                dy = d.height;
            }
        }

        for (int i = 0; i < children.size(); i++) {
            child = (IFigure) children.get(i);

            Dimension pref = getChildSize(child, hintW, hintH);

            // Example: client width 200 and margins of 10 give width 180 at x 10; a 20 px title
            // and two 15 px children put those children at y 20 and 38.
            Rectangle bounds = new Rectangle(leftMargin, dy, hintW, pref.height);

            if (child instanceof TitleLabelFigure) {
                // Title: back to the left edge at y 0, widened by both margins to the full client
                // width, and dy is not advanced.
                bounds.x -= leftMargin;
                bounds.y = 0;
                bounds.width += leftMargin + rightMargin;

                child.setBounds(bounds.translate(offset));
            } else {
                
                child.setBounds(bounds.translate(offset));
                dy += pref.height + getMinorSpacing();
            }
        }
    }

    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        // Hints are narrowed by insets and margins and floored at 0; -1 means no hint and stays.
        if (wHint > -1)
            wHint = Math.max(0, wHint - container.getInsets().getWidth() - (leftMargin + rightMargin));
        if (hHint > -1)
            hHint = Math.max(0, hHint - container.getInsets().getHeight());

        Dimension prefSize = new Dimension();
        List children = container.getChildren();
        for (int i = 0; i < children.size(); i++) {
            Dimension childSize = getChildSize(
                    (IFigure) children.get(i), wHint, hHint);
            prefSize.width = Math.max(childSize.width, prefSize.width);
            // Spacing is added after every child, the title included.
            prefSize.height += childSize.height + getMinorSpacing();
        }
        prefSize.width += container.getInsets().getWidth() + leftMargin + rightMargin;
        prefSize.height += container.getInsets().getHeight();
        // The union keeps the result at least as large as the border asks for.
        prefSize.union(getBorderPreferredSize(container));
        return prefSize;
    }

    private int getMinorSpacing() {
        return 3;
    }

    /**
     * Returns the preferred size of the given child.
     *
     * @param child  The child to calculate preferred size for
     * @param wHint  a width hint
     * @param hHint  a height hint
     * @return The preferred size of the child
     */
    protected Dimension getChildSize(IFigure child, int wHint, int hHint) {
        // Single place for child measurement, used by both passes of layout and by
        // calculatePreferredSize; a subclass can override it.
        return child.getPreferredSize(wHint, hHint);
    }
}
