package com.miterel.gui.components;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.nebula.jface.tablecomboviewer.TableComboViewer;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Cell editor whose value is picked from a drop-down table ({@link TableCombo}), the table counterpart of
 * JFace's ComboBoxViewerCellEditor. The value is the selected element of the viewer input.
 */
public class TableComboBoxViewerCellEditor extends CellEditor {

	/**
	 * Activation style as in AbstractComboBoxCellEditor: the drop-down opens on activation by mouse.
	 */
	public static final int DROP_DOWN_ON_MOUSE_ACTIVATION = 1;

	private TableComboViewer viewer;
	private Object selectedValue;
	private int activationStyle = SWT.NONE;

	public TableComboBoxViewerCellEditor(Composite parent, int style) {
		super(parent, style);
		setValueValid(true);
	}

	@Override
	protected Control createControl(Composite parent) {
		viewer = new TableComboViewer(parent, getStyle());
		final TableCombo combo = viewer.getTableCombo();
		combo.setFont(parent.getFont());
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				selectedValue = selection.getFirstElement();
				markDirty();
				fireApplyEditorValue();
				deactivate();
			}
		});
		combo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				TableComboBoxViewerCellEditor.this.focusLost();
			}
		});
		return combo;
	}

	public void setActivationStyle(int activationStyle) {
		this.activationStyle = activationStyle;
	}

	@Override
	public void activate(ColumnViewerEditorActivationEvent activationEvent) {
		super.activate(activationEvent);
		if ((activationStyle & DROP_DOWN_ON_MOUSE_ACTIVATION) != 0
				&& (activationEvent.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
						|| activationEvent.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION)) {
			final TableCombo combo = viewer.getTableCombo();
			combo.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!combo.isDisposed() && isActivated()) {
						combo.dropDown(true);
					}
				}
			});
		}
	}

	public TableComboViewer getViewer() {
		return viewer;
	}

	public void setContentProvider(IStructuredContentProvider provider) {
		viewer.setContentProvider(provider);
	}

	public void setLabelProvider(IBaseLabelProvider labelProvider) {
		viewer.setLabelProvider(labelProvider);
	}

	public void setInput(Object input) {
		viewer.setInput(input);
	}

	@Override
	protected Object doGetValue() {
		return selectedValue;
	}

	@Override
	protected void doSetFocus() {
		viewer.getTableCombo().setFocus();
	}

	@Override
	protected void doSetValue(Object value) {
		selectedValue = value;
		if (value == null) {
			viewer.setSelection(StructuredSelection.EMPTY);
		} else {
			viewer.setSelection(new StructuredSelection(value));
		}
	}

	@Override
	protected void focusLost() {
		if (isActivated()) {
			fireApplyEditorValue();
			deactivate();
		}
	}
}
