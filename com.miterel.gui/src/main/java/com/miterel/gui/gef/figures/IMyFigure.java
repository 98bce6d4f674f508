/*
 * Figure contract that adds selection, current and active flags and gives access back to the
 * owning edit part.
 */
package com.miterel.gui.gef.figures;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;

public interface IMyFigure extends IFigure {

		void setSelected(boolean b);

		boolean isSelectable();

		void setCurrent(boolean b);

		void setActive(boolean b);

		EditPart getEditPart();

}
