/*
 * StatementFigure for a radio input edit part; it keeps all of the superclass's label styling and
 * sizing.
 */
package com.miterel.gui.gef.figures;

import com.miterel.core.engine.IStatement;
import com.miterel.gui.gef.part.RadioInputStatementEditPart;

public class RadioInputFigure extends StatementFigure {

    public RadioInputFigure (RadioInputStatementEditPart part,IStatement statement) {
        super(part,statement);
    }

}
