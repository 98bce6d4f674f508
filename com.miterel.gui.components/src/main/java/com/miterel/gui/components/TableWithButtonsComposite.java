package com.miterel.gui.components;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A table with a column of buttons on its right. The "Remove" button removes the selected
 * elements from a {@link Collection} input; other buttons go to {@link #buttonPressed(int)}.
 */
public class TableWithButtonsComposite extends Composite {

	private static final int BUTTON_ADD = 10000;
	private static final int BUTTON_REMOVE = 10001;

	private final TableViewer viewer;
	private final TableColumnLayout columnLayout = new TableColumnLayout();
	private final Composite buttons;
	private final Map<Integer, Button> buttonsById = new HashMap<Integer, Button>();

	public static int getDefaultStyle() {
		return SWT.BORDER | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL;
	}

	public TableWithButtonsComposite(Composite parent) {
		this(parent, getDefaultStyle());
	}

	/**
	 * @param tableStyle
	 *            the style of the table
	 */
	public TableWithButtonsComposite(Composite parent, int tableStyle) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);

		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(columnLayout);
		viewer = new TableViewer(tableComposite, tableStyle);
		viewer.getTable().setLinesVisible(true);
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				enableButton(BUTTON_REMOVE, !event.getSelection().isEmpty());
			}
		});

		buttons = new Composite(this, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginWidth = 0;
		buttonsLayout.marginHeight = 0;
		buttons.setLayout(buttonsLayout);
	}

	public void addButton(String text, final int id) {
		Button button = new Button(buttons, SWT.PUSH);
		button.setText(text);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buttonPressed(id);
			}
		});
		buttonsById.put(id, button);
	}

	public void addButtonAdd() {
		addButton("Add", BUTTON_ADD);
	}

	public void addButtonRemove() {
		addButton("Remove", BUTTON_REMOVE);
		enableButton(BUTTON_REMOVE, !viewer.getSelection().isEmpty());
	}

	public void enableButton(int id, boolean enabled) {
		Button button = buttonsById.get(id);
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	protected void buttonPressed(int buttonId) {
		Object input = viewer.getInput();
		if (buttonId == BUTTON_REMOVE && input instanceof Collection) {
			((Collection<?>) input).removeAll(((IStructuredSelection) viewer.getSelection()).toList());
			refresh();
		}
	}

	public void setColumns(String[] names) {
		ColumnWeightData[] weights = new ColumnWeightData[names.length];
		for (int i = 0; i < names.length; i++) {
			weights[i] = new ColumnWeightData(1);
		}
		setColumns(names, weights);
	}

	public void setColumns(String[] names, ColumnWeightData[] weights) {
		for (TableColumn column : viewer.getTable().getColumns()) {
			column.dispose();
		}
		for (int i = 0; i < names.length; i++) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
			column.setText(names[i]);
			columnLayout.setColumnData(column, weights[i]);
		}
		viewer.getTable().getParent().layout(true);
	}

	public void setShowHeader(boolean show) {
		viewer.getTable().setHeaderVisible(show);
	}

	public void setContentProvider(IStructuredContentProvider provider) {
		viewer.setContentProvider(provider);
	}

	public void setLabelProvider(IBaseLabelProvider provider) {
		viewer.setLabelProvider(provider);
	}

	public void setInput(Object input) {
		viewer.setInput(input);
	}

	public void refresh() {
		viewer.refresh();
	}

	public TableViewer getViewer() {
		return viewer;
	}
}
