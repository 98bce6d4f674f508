package com.miterel.gui.components;

import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * A grid of caption and control pairs. Each {@link #beginColumns(int, int)} starts a new block
 * below the previous one, so blocks with different column counts can follow each other.
 */
public class NewPropertiesComposite extends Composite {

	/**
	 * Holds a created control (or the viewer around it).
	 */
	public static class Holder<T> {

		private final T control;

		public Holder(T control) {
			this.control = control;
		}

		public T get() {
			return control;
		}
	}

	/**
	 * Creates the control of one property.
	 */
	public interface CreatorCallback<T extends Control> {
		T create(Composite parent);
	}

	private int columns = 1;
	private int rows = 1;
	private Composite block;

	public NewPropertiesComposite(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(createLayout(1));
	}

	/**
	 * Starts a block of <code>columns</code> caption and control pairs, the caption left of its
	 * control.
	 */
	public void beginColumns(int columns) {
		beginColumns(columns, 1);
	}

	/**
	 * Starts a block of <code>columns</code> properties; with <code>rows</code> 1 the caption
	 * is left of its control, with 2 above it.
	 */
	public void beginColumns(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		block = null;
	}

	public Holder<Text> createText(String caption, final int style) {
		return createControl(caption, new CreatorCallback<Text>() {
			public Text create(Composite parent) {
				return new Text(parent, style);
			}
		}, PropStyle.DEFAULT_TEXT_STYLE);
	}

	public Holder<Spinner> createSpinner(String caption, int style) {
		return createSpinner(caption, style, new PropStyle());
	}

	public Holder<Spinner> createSpinner(String caption, final int style, PropStyle propStyle) {
		return createControl(caption, new CreatorCallback<Spinner>() {
			public Spinner create(Composite parent) {
				return new Spinner(parent, style);
			}
		}, propStyle);
	}

	/**
	 * A check box whose text is the caption; it stands in the control column.
	 */
	public Holder<Button> createCheckboxButton(final String caption) {
		return createControl("", new CreatorCallback<Button>() {
			public Button create(Composite parent) {
				Button button = new Button(parent, SWT.CHECK);
				button.setText(caption);
				return button;
			}
		}, new PropStyle());
	}

	public Holder<DateTime> createDateTime(String caption, final int style) {
		return createControl(caption, new CreatorCallback<DateTime>() {
			public DateTime create(Composite parent) {
				return new DateTime(parent, style);
			}
		}, new PropStyle());
	}

	public Holder<List> createList(String caption, final int style, PropStyle propStyle) {
		return createControl(caption, new CreatorCallback<List>() {
			public List create(Composite parent) {
				return new List(parent, style);
			}
		}, propStyle);
	}

	public Holder<Label> createLabel(String caption, final String value) {
		return createControl(caption, new CreatorCallback<Label>() {
			public Label create(Composite parent) {
				Label label = new Label(parent, SWT.NONE);
				label.setText(value);
				return label;
			}
		}, PropStyle.FILL_HORIZONTAL);
	}

	public Holder<ComboViewer> createComboViewer(String caption, final int style) {
		final ComboViewer[] viewer = new ComboViewer[1];
		createControl(caption, new CreatorCallback<Control>() {
			public Control create(Composite parent) {
				viewer[0] = new ComboViewer(parent, style);
				return viewer[0].getControl();
			}
		}, PropStyle.FILL_HORIZONTAL);
		return new Holder<ComboViewer>(viewer[0]);
	}

	public Holder<TreeViewer> createTreeViewer(String caption, final int style, PropStyle propStyle) {
		final TreeViewer[] viewer = new TreeViewer[1];
		createControl(caption, new CreatorCallback<Control>() {
			public Control create(Composite parent) {
				viewer[0] = new TreeViewer(parent, style);
				return viewer[0].getControl();
			}
		}, propStyle);
		return new Holder<TreeViewer>(viewer[0]);
	}

	public <T extends Control> Holder<T> createControl(String caption, CreatorCallback<T> callback, PropStyle style) {
		Composite parent = getBlock(style);
		if (rows > 1) {
			parent = new Composite(parent, SWT.NONE);
			parent.setLayout(createLayout(1));
			parent.setLayoutData(createLayoutData(style));
			adapt(parent);
		}
		Label label = new Label(parent, SWT.NONE);
		label.setText(caption);
		label.setLayoutData(new GridData(SWT.BEGINNING, style.isFillVert() && rows == 1 ? SWT.BEGINNING : SWT.CENTER,
				false, false));
		adapt(label);
		T control = callback.create(parent);
		control.setLayoutData(createLayoutData(style));
		adapt(control);
		return new Holder<T>(control);
	}

	/**
	 * Gives the created widgets the look of their surroundings (used by form subclasses).
	 */
	protected void adapt(Control control) {
		// plain SWT look
	}

	private Composite getBlock(PropStyle style) {
		if (block == null) {
			block = new Composite(this, SWT.NONE);
			block.setLayout(createLayout(rows == 1 ? columns * 2 : columns));
			block.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			adapt(block);
		}
		if (style.isFillVert()) {
			((GridData) block.getLayoutData()).grabExcessVerticalSpace = true;
		}
		return block;
	}

	private static GridLayout createLayout(int columns) {
		GridLayout layout = new GridLayout(columns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	private static GridData createLayoutData(PropStyle style) {
		GridData data = new GridData(style.isFillHorz() ? SWT.FILL : SWT.BEGINNING,
				style.isFillVert() ? SWT.FILL : SWT.CENTER, style.isFillHorz(), style.isFillVert());
		data.widthHint = style.getWidthHint();
		data.heightHint = style.getHeightHint();
		return data;
	}
}
