/*
 * Draws a tooltip-coloured rounded bubble with a triangular pointer and shows markup text inside
 * it through a FormText. The style bits choose where the pointer goes: BOTTOM|LEFT (the default),
 * TOP|LEFT or TOP|RIGHT. The constructor reserves layout margin for the pointer, and a paint
 * listener draws the bubble and pointer around the text. setText relayouts for new markup, and
 * setEnabled repaints in the disabled colour.
 */
package com.miterel.gui.forms.wizard;

import org.apache.commons.lang.StringUtils;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class HintComposite extends Composite {
	public static final int ARC_WIDTH = 10;
	public static final int ARC_HEIGHT = 10;
	public static final int LINK_HEIGHT = 20;
	public static final int LINK_LEFT_OFFSET = 25;
	public static final int LINK_RIGHT_OFFSET = 40;
	public static final int LINK_CENTER_OFFSET = 25;

	/**
	 * Used both for the bubble fill and for the text background so the two match; the paint
	 * listener reads it at every paint.
	 */
	private Color helpAreagBG = ColorConstants.tooltipBackground;

	private FormText formText;

	public HintComposite(Composite parent) {
		this(parent, SWT.BOTTOM | SWT.LEFT);
	}

	public HintComposite(Composite parent, int style) {
		super(parent, style);

		// The toolkit belongs to this composite alone and is disposed together with it.
		final FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				toolkit.dispose();
			}
		});
		TableWrapLayout layout = new TableWrapLayout();

		// Leaves room for the pointer: 25 pixels above the text for a top pointer, otherwise 30
		// below, both more than LINK_HEIGHT.
		if ((style & SWT.TOP) != 0) {
			layout.topMargin = 25;
		} else {
			layout.bottomMargin = 30;
		}

		layout.rightMargin = 10;

		setLayout(layout);

		formText = toolkit.createFormText(this, false);
		formText.setBackground(helpAreagBG);
		formText.setWhitespaceNormalized(true);
		formText.setText("<form></form>", true, false);

		TableWrapData twd = new TableWrapData(
				TableWrapData.FILL);
		twd.colspan = 1;
		formText.setLayoutData(twd);

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// the size in the control's own coordinates, in which it paints
				Rectangle bounds = getClientArea();

				e.gc.setBackground(isEnabled() ? helpAreagBG
						: ColorConstants.titleInactiveBackground);
				e.gc.setForeground(ColorConstants.tooltipForeground);

				// Example for BOTTOM|LEFT at 300 by 100: the bubble spans 0..299 by 0..80, and the
				// pointer is the triangle (25,80), (40,80), (25,100). BOTTOM|LEFT is tested first,
				// and a style matching none of the three cases, such as BOTTOM|RIGHT, paints
				// nothing.
				if (((getStyle() & SWT.BOTTOM) != 0)
						&& ((getStyle() & SWT.LEFT) != 0)) {
					// pointer at the bottom left
					e.gc.fillRoundRectangle(0, 0, bounds.width - 1,
							bounds.height - LINK_HEIGHT, ARC_WIDTH, ARC_HEIGHT);
					e.gc.drawRoundRectangle(0, 0, bounds.width - 1,
							bounds.height - LINK_HEIGHT, ARC_WIDTH, ARC_HEIGHT);
					// The triangle is filled after the bubble outline is drawn, so it covers that
					// outline where they meet, and the polyline draws only the two slanted sides;
					// bubble and pointer then read as one shape.
					e.gc.fillPolygon(new int[] { LINK_LEFT_OFFSET,
							bounds.height - LINK_HEIGHT, LINK_RIGHT_OFFSET,
							bounds.height - LINK_HEIGHT,
							LINK_CENTER_OFFSET,
							bounds.height });
					e.gc
							.drawPolyline(new int[] { LINK_LEFT_OFFSET,
									bounds.height - LINK_HEIGHT,
									LINK_CENTER_OFFSET,
									bounds.height,
									LINK_RIGHT_OFFSET,
									bounds.height - LINK_HEIGHT });
				} else if (((getStyle() & SWT.TOP) != 0)
						&& ((getStyle() & SWT.LEFT) != 0)) {
					// pointer at the top left
					e.gc.fillRoundRectangle(0, LINK_HEIGHT - 1,
							bounds.width - 1, bounds.height - LINK_HEIGHT,
							ARC_WIDTH, ARC_HEIGHT);
					e.gc.drawRoundRectangle(0, LINK_HEIGHT - 1,
							bounds.width - 1, bounds.height - LINK_HEIGHT,
							ARC_WIDTH, ARC_HEIGHT);
					e.gc.fillPolygon(new int[] { LINK_LEFT_OFFSET,
							LINK_HEIGHT, LINK_RIGHT_OFFSET,
							LINK_HEIGHT, LINK_CENTER_OFFSET, 0 });
					e.gc.drawPolyline(new int[] { LINK_LEFT_OFFSET,
							LINK_HEIGHT, LINK_CENTER_OFFSET,
							0,
							LINK_RIGHT_OFFSET,
							LINK_HEIGHT });
				} else if (((getStyle() & SWT.TOP) != 0)
						&& ((getStyle() & SWT.RIGHT) != 0)) {
					// pointer at the top right
					e.gc.fillRoundRectangle(0, LINK_HEIGHT - 1,
							bounds.width - 1, bounds.height - LINK_HEIGHT,
							ARC_WIDTH, ARC_HEIGHT);
					e.gc.drawRoundRectangle(0, LINK_HEIGHT - 1,
							bounds.width - 1, bounds.height - LINK_HEIGHT,
							ARC_WIDTH, ARC_HEIGHT);
					// This is the same shape mirrored to the right edge: with bounds.x 0 and width
					// 300, the pointer is (275,20), (260,20), (275,0).
					e.gc.fillPolygon(new int[] { bounds.x + bounds.width
							- LINK_LEFT_OFFSET, LINK_HEIGHT, bounds.x
							+ bounds.width - LINK_RIGHT_OFFSET, LINK_HEIGHT, bounds.x
							+ bounds.width - LINK_CENTER_OFFSET, 0 });
					e.gc.drawPolyline(new int[] { bounds.x + bounds.width
							- LINK_LEFT_OFFSET, LINK_HEIGHT, bounds.x
							+ bounds.width - LINK_CENTER_OFFSET, 0, bounds.x
							+ bounds.width - LINK_RIGHT_OFFSET, LINK_HEIGHT });
				}
			}
		});
	}

	/**
	 * Null becomes an empty form, and layout() lets the TableWrapLayout rewrap the text for its
	 * new content.
	 */
	public void setText(String text) {
		StringBuffer txt = new StringBuffer();

		txt.append("<form>");
		txt.append(StringUtils.defaultString(text));
		txt.append("</form>");

		formText.setText(txt.toString(), true, false);
		layout();
	}

	public void setHelpAreagBG(Color helpAreagBG) {
		this.helpAreagBG = helpAreagBG;
		formText.setBackground(helpAreagBG);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Without a width hint, the size is computed as if 200 pixels wide. With a hint, the
		// height is computed at that width and the hint itself is returned as the width; for
		// example, hint 350 gives 350 by the text height wrapped at 350.
		if (wHint == SWT.DEFAULT) {
			return super.computeSize(200, SWT.DEFAULT, changed);
		}

		Point p;
		
		p = super.computeSize((wHint == SWT.DEFAULT) ? 200 : wHint, SWT.DEFAULT,
				changed);
		
		p.x = wHint;

		return p;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Repaints because the bubble colour depends on isEnabled().
		super.setEnabled(enabled);
		redraw();
	}
}
