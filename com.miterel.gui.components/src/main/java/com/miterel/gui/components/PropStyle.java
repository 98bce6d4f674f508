package com.miterel.gui.components;

import org.eclipse.swt.SWT;

/**
 * How a control of a {@link NewPropertiesComposite} is laid out.
 */
public class PropStyle {

	public static final PropStyle DEFAULT_TEXT_STYLE = new PropStyle().setFillHorz(true);
	public static final PropStyle FILL_HORIZONTAL = new PropStyle().setFillHorz(true);

	private boolean fillHorz;
	private boolean fillVert;
	private int widthHint = SWT.DEFAULT;
	private int heightHint = SWT.DEFAULT;

	public PropStyle setFillHorz(boolean fillHorz) {
		this.fillHorz = fillHorz;
		return this;
	}

	public PropStyle setFillVert(boolean fillVert) {
		this.fillVert = fillVert;
		return this;
	}

	public PropStyle setWidthHint(int widthHint) {
		this.widthHint = widthHint;
		return this;
	}

	public PropStyle setHeightHint(int heightHint) {
		this.heightHint = heightHint;
		return this;
	}

	public boolean isFillHorz() {
		return fillHorz;
	}

	public boolean isFillVert() {
		return fillVert;
	}

	public int getWidthHint() {
		return widthHint;
	}

	public int getHeightHint() {
		return heightHint;
	}
}
