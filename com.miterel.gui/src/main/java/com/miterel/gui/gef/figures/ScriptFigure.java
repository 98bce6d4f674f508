/*
 * Opaque, non-selectable container for a script edit part, laid out by a MyStatementLayout with
 * both side margins set to 0, and at least 120 px wide in its preferred size.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.layout.MyStatementLayout;
import com.miterel.gui.gef.part.ScriptEditPart;

import org.eclipse.draw2d.geometry.Dimension;

public class ScriptFigure extends MyFigure {

    public ScriptFigure(ScriptEditPart part) {
        super(part);

        MyStatementLayout layout = new MyStatementLayout();
        layout.leftMargin = 0;
        layout.rightMargin = 0;

        this.setLayoutManager(layout);

        this.setOpaque(true);
    }

    public boolean isSelectable(){
        return false;
    }

    /**
     * Preferred size with a width of at least 120.
     */
    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension d = super.getPreferredSize(wHint, hHint);
        d.width = Math.max(d.width, 120);

        return d;
    }
}
