/*
 * Opaque figure for a paginator edit part; its children are arranged by a MyStatementLayout with
 * default margins.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.layout.MyStatementLayout;
import com.miterel.gui.gef.part.PaginatorEditPart;

public class PaginatorFigure extends MyFigure {

    public PaginatorFigure(PaginatorEditPart part) {
        super(part);

        this.setLayoutManager(new MyStatementLayout());

        this.setOpaque(true);
    }
}
