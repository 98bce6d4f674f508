package com.miterel.gui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Radio options with a title and a description each ({@link OldOptionsComposite}); it can
 * also take the width of its parent, so that the descriptions wrap instead of widening it.
 */
public class OptionsComposite extends OldOptionsComposite {

	private boolean stretchToWidth;

	public OptionsComposite(Composite parent, int style) {
		super(parent, style);
	}

	public OptionsComposite(Composite parent, int style, int colNum) {
		super(parent, style, colNum);
	}

	/**
	 * @param stretchToWidth
	 *            true to size the options to the width of the parent's client area when no
	 *            width is given
	 */
	public void setStretchToWidth(boolean stretchToWidth) {
		this.stretchToWidth = stretchToWidth;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (stretchToWidth && wHint == SWT.DEFAULT) {
			int width = getParent().getClientArea().width;
			if (width > 0) {
				return super.computeSize(width, hHint, changed);
			}
		}
		return super.computeSize(wHint, hHint, changed);
	}
}
