/*
 * Paints the editor's freeform background as an opaque fill in the button colour, overlaid with a
 * light grey grid of 20 by 20 pixel cells.
 */
package com.miterel.gui.gef.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.geometry.Rectangle;

public class AgentEditorFigure extends FreeformLayer {
	private final static int CLR = 235;
	private static final int GRID_CELL_WIDTH = 20;
	private static final int GRID_CELL_HEIGHT = 20;

	public AgentEditorFigure() {
		super();
		setOpaque(true);
		setBackgroundColor(ColorConstants.button);
		// Every listener method does nothing, and layout returns false, which in Draw2D lets the
		// figure's regular layout run as usual.
		addLayoutListener(new LayoutListener() {
			public void invalidate(IFigure container) {
			}

			public void postLayout(IFigure container) {
			}

			public void remove(IFigure child) {
			}

			public void setConstraint(IFigure child, Object constraint) {
			}

			public boolean layout(IFigure container) {
				return false;
			}
		});
	}

	@Override
	protected void paintFigure(Graphics gfx) {

		super.paintFigure(gfx);
		Rectangle rect = getBounds().getCopy();
		// Snaps the origin down to a cell boundary and then one more cell out, and grows the size
		// by a cell, so the lines cover the whole bounds; for example, x 45 becomes 45/20*20-20 =
		// 20.
		rect.x = rect.x / GRID_CELL_WIDTH * GRID_CELL_WIDTH - GRID_CELL_WIDTH;
		rect.y = rect.y / GRID_CELL_HEIGHT * GRID_CELL_HEIGHT - GRID_CELL_HEIGHT;
		rect.width += GRID_CELL_WIDTH;
		rect.height += GRID_CELL_HEIGHT;

		gfx.setForegroundColor(ColorConstants.lightGray);
		// The <= draws the closing line as well: a width of 100 gives six lines, at offsets 0
		// through 100.
		for (int x = 0; x <= rect.width / GRID_CELL_WIDTH; x++) {
			gfx.drawLine(rect.x + x * GRID_CELL_WIDTH, rect.y, rect.x + x * GRID_CELL_WIDTH, rect.y + rect.height);
		}
		for (int y = 0; y <= rect.height / GRID_CELL_HEIGHT; y++) {
			gfx.drawLine(rect.x, rect.y + y * GRID_CELL_HEIGHT, rect.x + rect.width, rect.y + y * GRID_CELL_HEIGHT);
		}
	}
}
