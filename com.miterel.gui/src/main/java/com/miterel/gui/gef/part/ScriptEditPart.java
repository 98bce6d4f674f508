/*
 * Edit part for a script, drawn with a ScriptFigure, whose children are the script's statements in
 * their array order.
 */
package com.miterel.gui.gef.part;

import com.miterel.core.engine.Script;
import com.miterel.gui.gef.figures.IMyFigure;
import com.miterel.gui.gef.figures.ScriptFigure;

import java.util.Arrays;
import java.util.List;

public class ScriptEditPart extends MyAbstractStatmentContainerEditPart{
    
    protected IMyFigure createFigure() {
		return new ScriptFigure(this);
	}
    
    public List<?> getModelChildren() {
        // Arrays.asList gives a fixed-size view of the array.
        return Arrays.asList(getScript().getStatements());
    }

	public Script getScript(){
		return (Script)getModel();
	}
}
