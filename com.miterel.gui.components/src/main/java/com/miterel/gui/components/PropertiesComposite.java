package com.miterel.gui.components;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The older grid of caption and control pairs: the factories return the widgets themselves.
 * An optional column marks required fields with a red '*'.
 */
public class PropertiesComposite extends Composite {

	private final GridLayout layout = new GridLayout();
	private int columns = 1;
	private int labelPosition = SWT.LEFT;
	private boolean requiredColumn;
	private int textHeightHint = -1;

	public PropertiesComposite(Composite parent) {
		this(parent, false);
	}

	/**
	 * @param noMargins
	 *            true to lay the properties out without a margin around them
	 */
	public PropertiesComposite(Composite parent, boolean noMargins) {
		super(parent, SWT.NONE);
		if (noMargins) {
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		setLayout(layout);
		updateLayout();
	}

	public void beginColumns(int columns) {
		this.columns = columns;
		updateLayout();
	}

	/**
	 * @param labelPosition
	 *            {@link SWT#LEFT} (caption beside its control) or {@link SWT#TOP}
	 */
	public void setLabelPosition(int labelPosition) {
		this.labelPosition = labelPosition;
		updateLayout();
	}

	public void setEnableRequiredColumn(boolean requiredColumn) {
		this.requiredColumn = requiredColumn;
		updateLayout();
	}

	/**
	 * Height in lines of the texts created with a height hint.
	 */
	public void setTextHeightHint(int textHeightHint) {
		this.textHeightHint = textHeightHint;
	}

	public Text createText(String caption, int style) {
		return createText(false, caption, style);
	}

	public Text createText(boolean required, String caption, int style) {
		return createText(required, caption, style, GridData.FILL_HORIZONTAL, false);
	}

	/**
	 * @param gridDataStyle
	 *            the {@link GridData} style of the text
	 * @param useHeightHint
	 *            true to make the text {@link #setTextHeightHint(int)} lines high, its caption
	 *            then stands at the top
	 */
	public Text createText(boolean required, String caption, int style, int gridDataStyle, boolean useHeightHint) {
		createCaption(required, caption, useHeightHint);
		Text text = new Text(this, style);
		GridData data = new GridData(gridDataStyle);
		if (useHeightHint && textHeightHint > 0) {
			data.heightHint = text.getLineHeight() * textHeightHint;
		}
		text.setLayoutData(data);
		return text;
	}

	public ComboViewer createComboViewer(boolean required, String caption, int style) {
		createCaption(required, caption, false);
		ComboViewer viewer = new ComboViewer(this, style);
		viewer.getControl().setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return viewer;
	}

	private void updateLayout() {
		layout.numColumns = columns * getCellsPerProperty();
		layout(false);
	}

	private int getCellsPerProperty() {
		return labelPosition == SWT.TOP ? 1 : requiredColumn ? 3 : 2;
	}

	private void createCaption(boolean required, String caption, boolean top) {
		boolean markAside = requiredColumn && labelPosition != SWT.TOP;
		Label label = new Label(this, SWT.NONE);
		label.setText(required && requiredColumn && !markAside ? caption + " *" : caption);
		int align = top ? GridData.VERTICAL_ALIGN_BEGINNING : GridData.VERTICAL_ALIGN_CENTER;
		label.setLayoutData(new GridData(align));
		if (markAside) {
			Label mark = new Label(this, SWT.NONE);
			mark.setText(required ? "*" : "");
			mark.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			mark.setLayoutData(new GridData(align));
		}
	}
}
