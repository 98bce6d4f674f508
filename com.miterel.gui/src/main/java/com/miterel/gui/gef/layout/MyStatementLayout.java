/*
 * Stacks a figure's children top to bottom inside its client area. Each child gets the client
 * width less the left and right margins and its own preferred height, except title labels, which
 * also span the margins. layout places the children and calculatePreferredSize reports the size
 * that stack needs. Both measure children through getChildSize, so a subclass can change how a
 * child is sized, and the spacing between children is zero.
 */
package com.miterel.gui.gef.layout;

import com.miterel.gui.gef.figures.TitleLabelFigure;

import java.util.List;

import org.eclipse.draw2d.AbstractHintLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class MyStatementLayout extends AbstractHintLayout {

	public static final int DEFAULT_MARGIN = 10;
	/**
	 * The margins are public and mutable, and layout and calculatePreferredSize read them again on
	 * every call.
	 */
	public int leftMargin = DEFAULT_MARGIN;
	public int rightMargin = DEFAULT_MARGIN;

	@Override
	public void layout(IFigure figure) {
		Point offset = figure.getClientArea().getLocation();
		int width = figure.getClientArea().width - leftMargin - rightMargin;
		// A height hint of -1 leaves children unconstrained in height, so each is measured only
		// against the width.
		int hint = -1;

		List children = figure.getChildren();
		int yLocation = 0;
		for (int i = 0; i < children.size(); i++) {
			IFigure child = (IFigure) children.get(i);
			Dimension childSize = getChildSize(child, width, hint);

			Rectangle childBounds = new Rectangle(leftMargin, yLocation, width,
					childSize.height);
			// A title label starts at the client edge and covers both margins: with a client width
			// of 200 and margins of 10, a normal child gets x 10 and width 180, while a title gets
			// x 0 and width 200.
			if (child instanceof TitleLabelFigure) {
				childBounds.x -= leftMargin;
				childBounds.width += (leftMargin + rightMargin);
			}

			// Bounds are built relative to the client area's origin, then shifted by its location
			// into the container's coordinates.
			child.setBounds(childBounds.translate(offset));
			yLocation += childSize.height + getMinorSpacing();
		}
	}

	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint,
			int hHint) {
		// The hint is reduced to the width left for children: a hint of 220 with insets of width 4
		// and margins of 20 measures children at 196, and it is clamped at 0.
		if (wHint > -1)
			wHint = Math.max(0, wHint - container.getInsets().getWidth()
					- (leftMargin + rightMargin));
		if (hHint > -1)
			hHint = Math.max(0, hHint - container.getInsets().getHeight());

		Dimension prefSize = new Dimension();

		List children = container.getChildren();
		for (int i = 0; i < children.size(); i++) {
			Dimension childSize = getChildSize((IFigure) children.get(i), wHint,
					hHint);
			prefSize.width = Math.max(childSize.width, prefSize.width);
			prefSize.height += childSize.height + getMinorSpacing();
		}

		prefSize.width += container.getInsets().getWidth() + leftMargin
				+ rightMargin;
		prefSize.height += container.getInsets().getHeight();
		// An empty container still gets 10 pixels of height rather than just its insets.
		if (children.size() == 0)
			prefSize.height += 10;

		// Dimension.union takes the larger width and height, so the result is never smaller than
		// the border's preferred size.
		prefSize.union(getBorderPreferredSize(container));

		return prefSize;
	}

	private int getMinorSpacing() {
		return 0;

	}

	protected Dimension getChildSize(IFigure child, int wHint,
			int hHint) {
		return child.getPreferredSize(wHint, hHint);
	}

}
