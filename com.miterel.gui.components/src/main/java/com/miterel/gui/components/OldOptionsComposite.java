/*
 * Builds a panel of single-choice options, each row holding a radio button beside a title and an
 * italic wrapped description, in a grid of colNum equal-width columns. Buttons are kept in a map
 * by id. Clicking a button or its text clears the other buttons and goes through fireItemSelected,
 * which records the choice and raises an SWT.Selection event carrying the id. selectItem sets the
 * choice from code without raising an event.
 */
package com.miterel.gui.components;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class OldOptionsComposite extends Composite {
	private GridLayout optionsLayout;
	/**
	 * Keyed by option id; adding an option with an id already present replaces the earlier button
	 * here, so that button is no longer cleared by later clicks.
	 */
	private Map<String, Button> buttons = new HashMap<String, Button>();
	private String selectedId;
	/**
	 * Last id reported to listeners, used to hold back repeat events; selectedId is what
	 * getSelection returns.
	 */
	private String lastId;
	private Font descFont;
	private int colNum;

	public OldOptionsComposite(Composite parent, int style) {
		this(parent, style, 1);
	}

	public OldOptionsComposite(Composite parent, int style, int colNum) {
		super(parent, style);
		this.colNum = colNum;
		optionsLayout = new GridLayout(colNum, true);
		// One column gets 10 pixels between rows, several columns get 5.
		optionsLayout.verticalSpacing = colNum == 1 ? 10 : 5;
		setLayout(optionsLayout);
	}

	public void addOption(String title, String description, final String id) {
		Composite row;

		// row composite that logs its computed size to stderr
		row = new Composite(this, SWT.NONE) {
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				System.err.println("ZZZ: " + wHint);
				Point R = super.computeSize(wHint, hHint, changed);
				System.err.println("R: " + R);
				return R;
			}

		};
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		row.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		row.setLayoutData(gridData);

		final Button btn;
		btn = new Button(row, SWT.RADIO);
		// Each radio has its own row composite as parent, so SWT does not group them; this loop
		// keeps just one checked across all rows.
		btn.addSelectionListener(new SelectionAdapter() {
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (Button button : buttons.values()) {
					button.setSelection(button == btn);
					if (button == btn) {
						fireItemSelected(id);
					}
				}
			}
		});
		buttons.put(id, btn);

		gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		btn.setLayoutData(gridData);
		Composite textComposite = new Composite(row, SWT.NONE);
		TableWrapLayout tableWrapLayout = new TableWrapLayout();
		textComposite.setLayout(tableWrapLayout);

		Label label = new Label(textComposite, SWT.NONE);
		label.setText(title);

		Text text = new Text(textComposite, SWT.WRAP | SWT.MULTI);
		text.setText(description);

		text.setForeground(ColorConstants.darkGray);
		// Created once from the first description's font, made italic, and shared by all
		// descriptions; the single dispose listener frees it with this composite.
		if (descFont == null) {
			FontData fontData = text.getFont().getFontData()[0];
			descFont = new Font(getDisplay(), fontData.getName(), fontData.getHeight(), SWT.ITALIC);
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					descFont.dispose();
				}
			});
		}
		text.setFont(descFont);

		// Clicking the title, the description or the space around them selects the option just as
		// the radio does.
		MouseAdapter mouseListener = new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				for (Button button : buttons.values()) {
					button.setSelection(button == btn);
					if (button == btn) {
						fireItemSelected(id);
					}
				}
			}
		};
		textComposite.addMouseListener(mouseListener);
		label.addMouseListener(mouseListener);
		text.addMouseListener(mouseListener);
	}

	/**
	 * Clicking option "a" twice raises one event with data "a"; the second click only sets
	 * selectedId again.
	 */
	protected void fireItemSelected(String id) {
		selectedId = id;
		// notify listeners only when the selected option changes
		if (lastId != id) {
			Event evt = new Event();
			evt.data = id;
			notifyListeners(SWT.Selection, evt);
			lastId = id;
		}
	}

	/**
	 * Spans two grid columns.
	 */
	public void addOptionSeprator() {
			GridData gridData;
			gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.horizontalSpan = 2;
			new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(gridData);
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		// One wrapper serves both event types, though only SWT.Selection is raised by this class.
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null)
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}

	/**
	 * Matching ignores case: selectItem("OPT") checks the button stored under "opt" and keeps
	 * "opt". With no match, every button is cleared and the selection becomes null.
	 */
	public void selectItem(String id) {
		// the option shown is the selection, and a later click on it is no change
		selectedId = null;
		for (Map.Entry<String, Button> entry : buttons.entrySet()) {
			entry.getValue().setSelection(entry.getKey().equalsIgnoreCase(id));
			if (entry.getKey().equalsIgnoreCase(id))
				selectedId = entry.getKey();
		}
		lastId = selectedId;
	}

	/**
	 * Null until an option is selected.
	 */
	public String getSelection() {
		return selectedId;
	}

}
