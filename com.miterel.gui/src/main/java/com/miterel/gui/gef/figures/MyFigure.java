/*
 * Base figure for editor elements. A selection flag switches its fill to the menu-selection
 * colours, and a red drop marker can be painted on top of its children. drawFeedback stores a
 * position and a reference edit part, and every later repaint draws a thick red line along the top
 * or bottom edge of that part's figure. The marker stays until drawFeedback is called again with
 * fpNone.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;
import com.miterel.gui.gef.part.MyAbstractStatementEditPart;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;

public class MyFigure extends Figure implements IMyFigure {

	protected boolean selected;
	private boolean current;
	private Object active;
	private final MyAbstractGraphicalEditPart editPart;

	/**
	 * Any value other than fpNone requires feedbackEditPart to be set too, because paintFeedback
	 * reads that part's figure bounds.
	 */
	private MyAbstractStatementEditPart.FeedbackPosition pos = MyAbstractStatementEditPart.FeedbackPosition.fpNone;
	private MyAbstractGraphicalEditPart feedbackEditPart;


	public MyFigure(MyAbstractGraphicalEditPart editPart) {
		this.editPart = editPart;
	}

	/**
	 * Repaints at once so that the selection fill appears or clears.
	 */
	public void setSelected(boolean b) {
		this.selected = b;
		repaint();
	}

	public boolean isSelectable() {
		return true;
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle bounds = getBounds();
		// The origin moves to the bounds' corner so that the fill rectangle can start at 0,0, and
		// it moves back before Figure's painting runs.
		graphics.translate(bounds.x, bounds.y);
		if (selected) {
			graphics.setBackgroundColor(ColorConstants.menuBackgroundSelected);
			graphics.setForegroundColor(ColorConstants.menuForegroundSelected);
			graphics.fillRectangle(new Rectangle(0, 0, bounds.width, bounds.height));
		} else {
			graphics.setForegroundColor(getForegroundColor());
			// Without a local background colour this step draws no fill.
			if (getBackgroundColor() != null) {
				graphics.setBackgroundColor(getBackgroundColor());
				graphics.fillRectangle(new Rectangle(0, 0, bounds.width, bounds.height));
			}
		}
		graphics.translate(-bounds.x, -bounds.y);
		// Opaque figures also get Figure's default painting, which fills the bounds with the
		// graphics' current background colour.
		if (isOpaque()) {
			super.paintFigure(graphics);
		}
	}

	/**
	 * Scratch rectangle that getClientArea fills just for one clipRect call; as a static field, it
	 * is reused by every instance.
	 */
	private static final Rectangle PRIVATE_RECT = new Rectangle();

	/**
	 * Paints the children, clipped to the client area only when the border is not opaque, and then
	 * paints the drop marker so that it lies over them.
	 */
	protected void paintClientArea(Graphics graphics) {
		boolean optimizeClip = true;

		if (getBorder() != null && !getBorder().isOpaque()) optimizeClip = false;

		if (useLocalCoordinates()) {

			// With local coordinates the children are placed relative to the client area, so the
			// origin moves by the bounds' corner plus the insets.
			graphics.translate(getBounds().x + getInsets().left, getBounds().y + getInsets().top);
			if (!optimizeClip) graphics.clipRect(getClientArea(PRIVATE_RECT));
			graphics.pushState();
			paintChildren(graphics);
			graphics.popState();
			graphics.restoreState();

		} else {

			if (optimizeClip) {
				paintChildren(graphics);
			} else {
				graphics.clipRect(getClientArea(PRIVATE_RECT));
				graphics.pushState();
				paintChildren(graphics);
				graphics.popState();
				graphics.restoreState();
			}
		}

		paintFeedback(graphics);

	}

	private void paintFeedback(Graphics graphics) {
		if (pos != MyAbstractStatementEditPart.FeedbackPosition.fpNone) {
			int y;
			Rectangle bounds = feedbackEditPart.getFigure().getBounds();
			// fpBottom uses the bottom edge; any other position except fpNone uses the top edge,
			// with a 3-pixel line across the full width.
			if (pos == MyAbstractStatementEditPart.FeedbackPosition.fpBottom) {
				y = bounds.y + bounds.height;
			} else {
				y = bounds.y;
			}
			graphics.setLineWidth(3);
			graphics.setForegroundColor(ColorConstants.red);
			graphics.drawLine(bounds.x, y, bounds.x + bounds.width, y);
			// These four strokes form arrowheads pointing inward at each end; the tips sit on the
			// line ends and the tails reach 4 pixels beyond, 3 above and below.
			graphics.drawLine(bounds.x - 4, y - 3, bounds.x, y);
			graphics.drawLine(bounds.x - 4, y + 3, bounds.x, y);
			graphics.drawLine(bounds.x + bounds.width + 4, y - 3, bounds.x + bounds.width, y);
			graphics.drawLine(bounds.x + bounds.width + 4, y + 3, bounds.x + bounds.width, y);
		}
	}

	public void setCurrent(boolean b) {
		this.current = b;
		repaint();
	}

	public void setActive(boolean b) {
		this.active = b;
		repaint();
	}


	public MyAbstractGraphicalEditPart getEditPart() {
		return editPart;
	}



	/**
	 * Stores both values and repaints; passing fpNone clears the marker on the next paint.
	 */
	public void drawFeedback(MyAbstractStatementEditPart.FeedbackPosition pos, MyAbstractGraphicalEditPart feedbackEditPart) {
		this.pos = pos;
		this.feedbackEditPart = feedbackEditPart;
		repaint();
	}

}
