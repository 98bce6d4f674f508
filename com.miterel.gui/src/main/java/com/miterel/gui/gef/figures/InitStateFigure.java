package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.part.InitStateEditPart;

import org.eclipse.draw2d.ColorConstants;

/**
 * Figure of the initial state, where every run starts; its title bar is dark blue so it stands
 * out from the page states.
 */
public class InitStateFigure extends MyStateFigure {

	public InitStateFigure(InitStateEditPart part) {
		super(part);
		getTitle().setBackgroundColor(ColorConstants.darkBlue);
	}
}
