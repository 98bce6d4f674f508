/*
 * MyStateFigure subtype with no behaviour of its own; it differs only by its runtime type.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.part.MyStateEditPart;

public class PageStateFigure extends MyStateFigure {

    public PageStateFigure(MyStateEditPart part) {
        super(part);
    }
}
