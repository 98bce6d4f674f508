package com.miterel.gui.gef.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;

/**
 * A {@link LineBorder} drawn with a dashed line (Draw2d 3.2 has no line style on LineBorder).
 */
public class DashedLineBorder extends LineBorder {

	public DashedLineBorder(Color color, int width) {
		super(color, width);
	}

	@Override
	public void paint(IFigure figure, Graphics graphics, Insets insets) {
		graphics.pushState();
		graphics.setLineStyle(Graphics.LINE_DASH);
		super.paint(figure, graphics, insets);
		graphics.popState();
	}
}
