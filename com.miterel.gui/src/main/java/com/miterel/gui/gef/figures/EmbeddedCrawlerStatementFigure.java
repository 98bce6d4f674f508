/*
 * Unselectable container figure that lays out its children with the statement layout inside a
 * one-pixel dashed border, drawn in the embedded-crawler title colour from the graphic
 * preferences.
 */
package com.miterel.gui.gef.figures;

import com.miterel.gui.gef.editor.GraphicPreferences;
import com.miterel.gui.gef.layout.MyStatementLayout;
import com.miterel.gui.gef.part.MyAbstractGraphicalEditPart;

import org.eclipse.draw2d.LineBorder;

public class EmbeddedCrawlerStatementFigure extends MyFigure {

	public EmbeddedCrawlerStatementFigure(MyAbstractGraphicalEditPart editPart) {
		super(editPart);
		setLayoutManager(new MyStatementLayout());
		setBorder(new DashedLineBorder(GraphicPreferences.getEmbeddedCrawlerTitleBackgroundColor(), 1));
		setOpaque(true);
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
