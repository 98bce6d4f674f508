package com.miterel.gui.preferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * A field editor that shows other field editors inside a titled group and delegates to them, reaching their
 * non-public methods by reflection.
 * 
 */
public class GroupFieldEditor extends FieldEditor {

	private Group group;
	private List<FieldEditor> fields = new ArrayList<FieldEditor>();
	private Composite fieldContainer;

	public GroupFieldEditor(String labelText, Composite parent, FieldEditorPreferencePage page) {
		group = new Group(parent, SWT.SHADOW_NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout());
		group.setText(labelText);
		fieldContainer = new Composite(group, SWT.NONE);
		fieldContainer.setLayoutData(new GridData(GridData.FILL_BOTH));
	}

	/**
	 * Assures that fields are added to fieldContainer not into a group (this.group);
	 */
	public Composite getFieldEditorParent() {
		return fieldContainer;
	}

	/**
	 * Sets the horizontal span of this group field editor.
	 * This method expects the group to be placed inside of a composite that uses grid layout.
	 * 
	 * @param pHorizontalSpan
	 *            the horizontal span
	 */
	protected void adjustForNumColumns(int pHorizontalSpan) {
		GridData lGridData = (GridData) group.getLayoutData();
		lGridData.horizontalSpan = pHorizontalSpan;
	}

	protected void doFillIntoGrid(Composite pParent, int pNumColumns) {
	}

	/**
	 * Adds a new field editor to this group field editor.
	 * 
	 * @param pFieldEditor
	 *            the new field editor to be added
	 */
	public void addField(FieldEditor pFieldEditor) {
		fields.add(pFieldEditor);
		adjustGridLayout();
	}

	/**
	 * Loads the preference value of this field editor.
	 */
	protected void doLoad() {
		for (FieldEditor lFieldEditor : fields) {
			call(lFieldEditor, "doLoad");
		}
	}

	private void call(FieldEditor pFieldEditor, String pMethod) {
		try {
			Method lMethod = FieldEditor.class.getDeclaredMethod(pMethod);
			lMethod.setAccessible(true);
			lMethod.invoke(pFieldEditor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void call(FieldEditor pFieldEditor, int pNumColumns) {
		try {
			Method lMethod = FieldEditor.class.getDeclaredMethod("adjustForNumColumns", Integer.TYPE);
			lMethod.setAccessible(true);
			lMethod.invoke(pFieldEditor, pNumColumns);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the default preference value of this field editor.
	 */
	protected void doLoadDefault() {
		for (FieldEditor lFieldEditor : fields) {
			call(lFieldEditor, "doLoadDefault");
		}
	}

	/**
	 * Stores the preference value of this field editor.
	 */
	protected void doStore() {
		for (FieldEditor lFieldEditor : fields) {
			call(lFieldEditor, "doStore");
		}
	}

	/**
	 * Sets the preference store for this field editor.
	 * 
	 * @param pStore
	 *            the preference store
	 */
	public void setPreferenceStore(IPreferenceStore pStore) {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.setPreferenceStore(pStore);
		}
	}

	/**
	 * Sets the property change listener for this field editor.
	 * 
	 * @param pListener
	 *            the property change listener
	 */
	public void setPropertyChangeListener(IPropertyChangeListener pListener) {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.setPropertyChangeListener(pListener);
		}
	}

	/**
	 * Informs the contained field editors of the current dialog page.
	 * 
	 * @param dialogPage
	 *            the dialog page
	 */
	public void setPage(DialogPage dialogPage) {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.setPage(dialogPage);
		}
	}

	/**
	 * Loads the preference value of this field editor.
	 */
	public void load() {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.load();
		}
	}

	/**
	 * Loads the default preference value of this field editor.
	 */
	public void loadDefault() {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.loadDefault();
		}
	}

	/**
	 * Applies the font to the contained field editors.
	 */
	protected void applyFont() {
		for (FieldEditor lFieldEditor : fields) {
			call(lFieldEditor, "applyFont");
		}
	}

	/**
	 * Stores the preference value of this field editor.
	 */
	public void store() {
		for (FieldEditor lFieldEditor : fields) {
			lFieldEditor.store();
		}
	}

	/**
	 * Returns the number of controls; the whole group counts as one.
	 * 
	 * @return the number of controls
	 */
	public int getNumberOfControls() {
		return 1;
	}

	/**
	 * Adjusts the layout of this field editor group to accommodate the number of columns specified by its fields.
	 */
	protected void adjustGridLayout() {
		int lNumColumns = calcNumberOfColumns();
		((GridLayout) group.getLayout()).numColumns = lNumColumns;

		if (fields != null) {
			for (int i = 0; i < fields.size(); i++) {
				call(fields.get(i), lNumColumns);
			}
		}
	}

	private int calcNumberOfColumns() {
		int lNumColumns = 0;
		if (fields != null) {
			for (FieldEditor lFieldEditor : fields) {
				lNumColumns = Math.max(lNumColumns, lFieldEditor.getNumberOfControls());
			}
		}
		return lNumColumns;
	}
}
