/*
 * Supplies fixed colors for loop, capture block and embedded crawler figures. The loop and text
 * colors are shared draw2d constants, while the two title backgrounds build a new SWT Color on
 * each call.
 */
package com.miterel.gui.gef.editor;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.graphics.Color;

public class GraphicPreferences {

	public static Color getLoopBorderColor() {
		return ColorConstants.lightGray;
	}

	public static Color getLoopBackgroundColor() {
		return ColorConstants.white;
	}

	public static Color getLoopForegroundColor() {
		return ColorConstants.black;
	}

	public static Color getLoopTitleBackgroundColor() {
		return ColorConstants.lightGray;
	}

	public static Color getLoopTitleForegroundColor() {
		return ColorConstants.black;
	}

	public static Color getCaptureBlockTitleBackgroundColor() {
		// Each call allocates a fresh Color with a null device rather than returning a shared one.
		return new Color(null, 170, 255, 170);
	}

	public static Color getEmbeddedCrawlerTitleBackgroundColor() {
		return new Color(null, 200, 200, 255);
	}

	public static Color getCaptureBlockTitleForegroundColor() {
		return ColorConstants.black;
	}

	public static Color getEmbeddedCrawlerTitleForegroundColor() {
		return ColorConstants.black;
	}
}
