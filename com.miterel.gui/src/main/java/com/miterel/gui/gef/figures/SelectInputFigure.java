/*
 * StatementFigure for a select statement edit part; it keeps all of the superclass's label styling
 * and sizing.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.statements.SelectStatement;
import com.miterel.gui.gef.part.SelectStatementEditPart;

public class SelectInputFigure extends StatementFigure {

    public SelectInputFigure(SelectStatementEditPart part,SelectStatement statement) {
        super(part,statement);
    }
}
