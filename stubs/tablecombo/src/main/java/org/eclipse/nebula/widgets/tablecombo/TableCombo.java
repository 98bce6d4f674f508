/*
 * Stand-in for Eclipse Nebula TableCombo (org.eclipse.nebula.widgets.tablecombo.TableCombo), which is not served:
 * a read-only text field with a drop-down button that opens a table of choices in a popup shell. Only what the
 * product uses: defineColumns, setVisibleItemCount, getTable, dropDown, selection and focus listeners.
 */
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class TableCombo extends Composite {

	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private int visibleItemCount = 5;
	private boolean hasFocus;

	public TableCombo(Composite parent, int style) {
		super(parent, style & ~SWT.READ_ONLY);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);
		text = new Text(this, SWT.READ_ONLY | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
		arrow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				dropDown(!isDropped());
			}
		});
		text.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				dropDown(!isDropped());
			}
		});

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		table.addListener(SWT.MouseUp, new Listener() {
			public void handleEvent(Event event) {
				if (table.getSelectionIndex() >= 0) {
					select(table.getSelectionIndex());
				}
			}
		});
		table.addListener(SWT.DefaultSelection, new Listener() {
			public void handleEvent(Event event) {
				select(table.getSelectionIndex());
			}
		});
		popup.addListener(SWT.Deactivate, new Listener() {
			public void handleEvent(Event event) {
				if (!popup.isDisposed()) {
					popup.setVisible(false);
					focusMoved.handleEvent(event);
				}
			}
		});
		for (Control part : new Control[] { text, arrow, table }) {
			part.addListener(SWT.FocusIn, focusMoved);
			part.addListener(SWT.FocusOut, focusMoved);
		}
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				popup.dispose();
			}
		});
	}

	/**
	 * As CCombo: the combo has the focus while its text, its button or its drop-down has it; it reports FocusIn and
	 * FocusOut when the focus enters or leaves the whole. Checked once the focus has settled.
	 */
	private final Listener focusMoved = new Listener() {
		public void handleEvent(Event event) {
			getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (isDisposed()) {
						return;
					}
					Control focus = getDisplay().getFocusControl();
					boolean inside = isDropped() || focus == text || focus == arrow || focus == table;
					if (inside != hasFocus) {
						hasFocus = inside;
						notifyListeners(inside ? SWT.FocusIn : SWT.FocusOut, new Event());
					}
				}
			});
		}
	};

	/**
	 * Defines the columns of the drop-down table; a width of -1 lets the column fill the table.
	 */
	public void defineColumns(String[] columnHeaders, int[] columnBounds) {
		for (TableColumn column : table.getColumns()) {
			column.dispose();
		}
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(columnHeaders[i]);
			column.setWidth(columnBounds[i] < 0 ? 200 : columnBounds[i]);
		}
	}

	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
	}

	public Table getTable() {
		return table;
	}

	public void select(int index) {
		table.select(index);
		TableItem item = index < 0 ? null : table.getItem(index);
		text.setText(item == null ? "" : item.getText());
		dropDown(false);
		Event event = new Event();
		event.item = item;
		notifyListeners(SWT.Selection, event);
	}

	/**
	 * Shows the current selection of the table in the text field.
	 */
	public void updateText() {
		int index = table.getSelectionIndex();
		text.setText(index < 0 ? "" : table.getItem(index).getText());
	}

	public boolean isDropped() {
		return popup.isVisible();
	}

	public void dropDown(boolean drop) {
		if (drop == isDropped()) {
			return;
		}
		if (!drop) {
			popup.setVisible(false);
			if (!text.isDisposed()) {
				text.setFocus();
			}
			return;
		}
		Rectangle bounds = getBounds();
		Point location = getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		int rows = Math.min(Math.max(table.getItemCount(), 1), visibleItemCount);
		int width = Math.max(bounds.width, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		popup.setBounds(location.x, location.y, width, rows * table.getItemHeight() + table.getBorderWidth() * 2 + 4);
		popup.setVisible(true);
		popup.setActive();
		table.setFocus();
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		addListener(SWT.Selection, new SelectionListenerAdapter(listener));
	}

	private static class SelectionListenerAdapter implements Listener {
		private final SelectionListener listener;

		SelectionListenerAdapter(SelectionListener listener) {
			this.listener = listener;
		}

		public void handleEvent(Event event) {
			listener.widgetSelected(new SelectionEvent(event));
		}
	}

	@Override
	public boolean setFocus() {
		return text.setFocus();
	}
}
