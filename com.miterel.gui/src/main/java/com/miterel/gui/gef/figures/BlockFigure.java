/*
 * Container figure for a block of statements that stacks its children with the statement layout
 * without side margins, cannot be selected, and is never narrower than 120 pixels.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.layout.MyStatementLayout;
import com.miterel.gui.gef.part.BlockEditPart;

import org.eclipse.draw2d.geometry.Dimension;

public class BlockFigure extends MyFigure {

	public BlockFigure(BlockEditPart editPart) {
		super(editPart);

		MyStatementLayout layout = new MyStatementLayout();
		layout.leftMargin=0;
		layout.rightMargin=0;
		setLayoutManager(layout);
		// With no local background, MyFigure skips its own fill; the colour used elsewhere is the
		// one Figure inherits from the parent.
		setBackgroundColor(null);
		setForegroundColor(null);
		setOpaque(true);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public Dimension getPreferredSize(int wHint, int hHint) {
		Dimension ps = super.getPreferredSize(wHint, hHint);
		// Example: a preferred width of 80 becomes 120, while 150 stays 150.
		ps.width = Math.max(ps.width, 120);
		return ps;
	}
}
