package com.miterel.gui.utils;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link TableColumnLayout} that reports a preferred width of 1, so the table <br>
 * does not force its parent to grow horizontally
 */
public final class MyTableColumnLayout extends TableColumnLayout {

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flush) {
		Point point = super.computeSize(composite, wHint, hHint, flush);
		point.x = 1;
		return point;
	}

}
