package com.miterel.gui.components;

import org.eclipse.swt.graphics.Color;

/**
 * Draw2d's colours and the product's own.
 */
public interface ColorConstants extends org.eclipse.draw2d.ColorConstants {

	Color lightRed = new Color(null, 255, 200, 200);
	Color lightYellow = new Color(null, 255, 255, 200);
	Color myLigihtBlue = new Color(null, 210, 230, 255);
	Color myLigihtGreen = new Color(null, 210, 255, 210);
	Color myLigihtRed = new Color(null, 255, 215, 215);
}
