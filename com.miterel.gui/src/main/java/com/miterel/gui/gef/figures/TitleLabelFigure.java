/*
 * A draw2d Label that paints its own background and adds two visual states: a selected flag that
 * fills the whole label with the menu selection colours, and a current flag that draws a small
 * green triangle at its left. Each setter stores its flag and repaints at once.
 */
package com.miterel.gui.gef.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;

public class TitleLabelFigure extends Label{

    private boolean selected;
    private boolean current;
    private boolean active;

    public TitleLabelFigure() {
    }

    public TitleLabelFigure(String s) {
        super(s);
    }

    /**
     * Returns the rectangle representing the text's selection area.
     * @return <code>Rectangle</code> bounding rectangle of the text's select area
     */
    private Rectangle getSelectionRectangle() {
        Rectangle rect = getTextBounds().getCopy();
        rect.expand(new Insets(2, 2, 0, 0));
        translateToParent(rect);
        rect.intersect(getBounds());
        return rect;
    }

    public void setText(String s) {
        super.setText(s);
    }

    /**
     * @see org.eclipse.draw2d.Label#paintFigure(Graphics)
     */
    protected void paintFigure(Graphics graphics) {
        Rectangle r = getBounds();

        // When opaque, Label's own painting runs first, and the fills below then paint over it.
        if (isOpaque())
            super.paintFigure(graphics);

        // Label's icon and text locations are relative to the label's top-left corner, so the
        // origin moves there; the translate back at the end keeps later painting by the parent in
        // place.
        graphics.translate(r.x, r.y);

        if (selected) {
            graphics.setBackgroundColor(ColorConstants.menuBackgroundSelected);
            graphics.setForegroundColor(ColorConstants.menuForegroundSelected);
            graphics.fillRectangle(new Rectangle(0, 0, r.width, r.height));
        } else {
            graphics.setForegroundColor(getForegroundColor());
            // With no background color available the area is left as painted so far, so a
            // non-opaque label shows what lies beneath it.
            if(getBackgroundColor() != null){
                graphics.setBackgroundColor(getBackgroundColor());
                graphics.fillRectangle(new Rectangle(0, 0, r.width, r.height));
            }
        }

        if (getIcon() != null)
            graphics.drawImage(getIcon(),
                    getIconLocation());

        if(current){
            graphics.setBackgroundColor(ColorConstants.green);
            // Points (3,3), (10,8), (3,13) form a triangle pointing right, 7 px wide and 10 px
            // tall, drawn before the text so the text lies over it.
            graphics.fillPolygon(new int[]{ 3,3,10,8,3,13 });
        }
        
        // getSubStringText gives the text as Label may have shortened it to fit the width.
        graphics.drawText(getSubStringText(),
                getTextLocation());



        graphics.translate(-r.x, -r.y);
    }

    /**
     * @param value The selected to set.
     */
    public void setSelected(boolean value) {
        selected = value;
        repaint();
    }

    public void setCurrent(boolean b) {
        current = b;
        repaint();
    }
    public void setActive(boolean b) {
        active = b;
        repaint();
    }
}
