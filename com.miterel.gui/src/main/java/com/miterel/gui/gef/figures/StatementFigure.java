/*
 * Shows a statement as a transparent, left-aligned TitleLabelFigure with black text and a 10 px
 * left margin, and remembers the statement and the edit part it was made for. Minimum and
 * preferred widths are raised to at least 100 while heights pass through unchanged. isSelectable
 * returns true, unlike ScriptFigure.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.gef.EditPart;

public class StatementFigure extends TitleLabelFigure implements IStatementFigure ,IMyFigure {
    private static final int MIN_WIDTH = 100;

    private IStatement statement;

    /**
     * Kept here because this figure extends a Label, not MyFigure, so it answers getEditPart
     * itself.
     */
    private EditPart editPart;

    public StatementFigure(EditPart editPart, IStatement statement) {
        this.statement = statement;
        this.editPart = editPart;
        this.setLabelAlignment(PositionConstants.LEFT);
        this.setForegroundColor(ColorConstants.black);
        this.setOpaque(false);
        Insets insets = new Insets(0);
        insets.left = 10;
        setBorder(new MarginBorder(insets));
    }

    public Dimension getMinimumSize(int wHint, int hHint) {
        Dimension d = super.getMinimumSize(wHint, hHint);
        d.width = Math.max(d.width,MIN_WIDTH);

        return d;
    }

    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension d = super.getPreferredSize(wHint, hHint);
        d.width = Math.max(d.width,MIN_WIDTH);

        return d;
    }

    public IStatement getStatement() {
        return statement;
    }

    public boolean isSelectable(){
        return true;
    }

    public EditPart getEditPart() {
        return editPart;
    }
}
