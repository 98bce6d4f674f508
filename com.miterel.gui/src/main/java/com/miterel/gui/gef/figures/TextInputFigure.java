/*
 * StatementFigure for a text input edit part; it keeps all of the superclass's styling and sizing.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;
import com.miterel.gui.gef.part.InputStatementEditPart;

public class TextInputFigure extends StatementFigure {

    public TextInputFigure(InputStatementEditPart part,IStatement statement) {
        super(part,statement);
    }
}
