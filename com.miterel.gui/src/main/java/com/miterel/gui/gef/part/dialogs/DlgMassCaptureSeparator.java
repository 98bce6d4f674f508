/*
 * Dialog that asks for a data pattern field, a separator string and a number of fields.
 * createDialogArea builds a combo holding the given fields, a text box and a spinner. Each
 * widget's listener copies its value into a field of the dialog as the user edits. The getters
 * only read those fields, so they still answer after the dialog has closed and its widgets are
 * gone.
 */
package com.miterel.gui.gef.part.dialogs;

import com.miterel.core.engine.patterns.IDataPatternField;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.utils.NamedItemLabelProvider;

import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for asking for mass capture separator
 *
 */
public class DlgMassCaptureSeparator extends TrayDialog {

	/** Selected seperator */
	protected String separator = ",";

	/** Number of fields */
	protected int numberOfFields = 3;

	/** Selected field */
	private IDataPatternField field;

	/** All fields */
	private IDataPatternField[] fields;

	/**
	 * The array becomes the combo's input; only the reference is stored, so later changes to the
	 * array are seen by the dialog.
	 */
	public DlgMassCaptureSeparator(Shell shell, IDataPatternField[] fields) {
		super(shell);
		this.fields = fields;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		Label lbl = new Label(parent, SWT.NONE);
		lbl.setText("Enter field, separator and number of fields");

		NewPropertiesComposite pc = new NewPropertiesComposite(parent);
		pc.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pc.beginColumns(1, 1);


		// No initial selection is made, so getField returns null until the user picks an entry.
		ComboViewer viewer = pc.createComboViewer("Field", SWT.BORDER | SWT.READ_ONLY).get();
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new NamedItemLabelProvider());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				StructuredSelection selection = (StructuredSelection) event.getSelection();
				// Only the first selected element is kept, and an empty selection sets field back
				// to null.
				field = (IDataPatternField) selection.getFirstElement();
			}
		});
		viewer.setInput(fields);

		final Text txtSeparator = pc.createText("Separator:", SWT.BORDER).get();
		// Starts out showing the current separator, a comma unless it has been changed before the
		// dialog area is built.
		txtSeparator.setText(separator);
		txtSeparator.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Updated on every keystroke, so clearing the box leaves an empty separator
				// string.
				separator = txtSeparator.getText();
			}
		});
		final Spinner spinner = pc.createSpinner("Number of fields:", SWT.BORDER, new PropStyle().setWidthHint(50)).get();
		// Starts at numberOfFields, which is 3 by default; any lower or upper limit on what the
		// user can enter comes from the spinner itself.
		spinner.setSelection(numberOfFields);
		spinner.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				numberOfFields = spinner.getSelection();
			}
		});
		// The properties composite, not the parent, is returned as the dialog area.
		return pc;
	}

	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * @return the numberOfFields
	 */
	public int getNumberOfFields() {
		return numberOfFields;
	}

	/**
	 * @return the field
	 */
	public IDataPatternField getField() {
		return field;
	}

}
