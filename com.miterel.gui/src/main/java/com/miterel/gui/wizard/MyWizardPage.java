/*
 * Base wizard page that ties widget change events to a validate-then-update cycle. Controls
 * registered through the watchChanges overloads share one of three listeners. Each listener calls
 * checkValid, and only when no error message remains does it call updateData and then
 * wizardDataChanged, which refreshes the container's buttons. setVisible runs populate on its
 * first call, with blockUpdate set so that filling controls from code does not start the cycle.
 * The other helpers build GridLayout and GridData objects with dialog-unit spacing or zero
 * margins.
 */
package com.miterel.gui.wizard;

import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.TextComposite;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public  abstract class MyWizardPage extends WizardPage {

	/**
	 * Guards populate so it runs once per page instance, on the first setVisible call whatever its
	 * argument.
	 */
	private boolean populated = false;
	/**
	 * True only while populate runs; every listener returns early while it is set.
	 */
	private boolean blockUpdate;
	
	private String hintText;

	
	/**
	 * One instance is shared by every watched text-like control, so an edit in any of them runs
	 * the same cycle.
	 */
	private ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			if (blockUpdate) {
				return;
			}
			// Checking validation status, populating wizard if there is no any error:
			checkValid();
			// Only the error message gates the update, so a page that calls just setMessage or
			// setPageComplete(false) in checkValid still gets updateData.
			if (getErrorMessage() == null) {
				updateData();
				wizardDataChanged();
			}
		}
	};
	
	
	
	/**
	 * Only widgetSelected runs the cycle; default selection, such as Enter on a button, is
	 * ignored.
	 */
	private SelectionListener selectionListener = new SelectionListener() {
		
		@Override
		public void widgetSelected(SelectionEvent e)
		{
			if (blockUpdate) {
				return;
			}
			// Checking validation status, populating wizard if there is no any error:
			checkValid();
			if (getErrorMessage() == null) {
				updateData();
				wizardDataChanged();
			}
			
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent e)
		{
		}
	};
	
	/**
	 * Used only for ComboViewer controls, which report changes as viewer selection events rather
	 * than SWT events.
	 */
	private ISelectionChangedListener selectionChangedListener = new ISelectionChangedListener() {
		
		@Override
		public void selectionChanged(SelectionChangedEvent event)
		{
			if (blockUpdate) {
				return;
			}
			// Checking validation status, populating wizard if there is no any error:
			checkValid();
			if (getErrorMessage() == null) {
				updateData();
				wizardDataChanged();
			}
			
		}
	};
	
	
	
	
	

	/**
	 * Records each registered control so that the same control cannot get a listener twice.
	 */
	private Set<Control> watchedControls = new HashSet<Control>();
	/**
	 * May be null when the page is built with the single-argument constructor.
	 */
	private MyWizardData wizardData;

	protected MyWizardPage(String pageName, MyWizardData wizardData) {
		super(pageName);
		this.wizardData = wizardData;
	}

	protected MyWizardPage(String pageName) {
		this(pageName, null);
	}

	public MyWizardData getWizardData() {
		return wizardData;
	}
	

	/**
	 * Override to perform data validation.
	 * <p>
	 * In order to validate data - implementation should call one of the
	 * setErrorMessage / setMessage / setPageComplete methods. It is possible to
	 * call those methods for multiple times.
	 */
	protected void checkValid() {
		// no implementation here
	}

	/**
	 * Override to update the wizard data object.
	 */
	protected void updateData() {
		// no implementation here
	}

	/**
	 * Calling data refresh for implementation of wizard page when the data changed.
	 */
	protected void wizardDataChanged() {
		// Requires the page to be added to a wizard that is shown in a container, because both are
		// dereferenced here.
		getWizard().getContainer().updateButtons();
	}
	


	/**
	 * Converts the standard dialog spacing and margin units to pixels through the page's
	 * dialog-unit conversion; with withMargins false the margins are zero but the spacing is still
	 * set.
	 */
	protected GridLayout initGridLayout(GridLayout layout, boolean withMargins) {
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		if (withMargins) {
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		}
		else {
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		
		return layout;
	}

	
	
	
	/**
	 * Wraps the page content in a NewPropertiesComposite that fills both directions and registers
	 * it as the page control through setControl.
	 */
	protected NewPropertiesComposite createPropertiesCompositeAndSetItAsContent(Composite parent) {
		NewPropertiesComposite wizardComposite = new NewPropertiesComposite(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		wizardComposite.setLayoutData(data);
		setControl(wizardComposite);
		
		return wizardComposite;
	}

	
	protected GridLayout createGridLayout(int numColumns) {
		return new GridLayout(numColumns, false);
	}

	
	/**
	 * Zero spacing and margins let a nested composite line up exactly with the cells of its
	 * parent.
	 */
	protected GridLayout createStrippedGridLayout(int numColumns, boolean makeWidthEqual) {
		GridLayout layout = new GridLayout(numColumns, makeWidthEqual);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}
	
	
	


	/**
	 * style takes GridData style bits, for example GridData.FILL_HORIZONTAL; the vertical span is
	 * set only in this overload.
	 */
	protected GridData createGridData(int style, int horizontalSpan, int verticalSpan, int horizontalIndent) {
		GridData data = new GridData(style);
		data.horizontalIndent = horizontalIndent;
		data.horizontalSpan = horizontalSpan;
		data.verticalSpan = verticalSpan;
		return data;
	}
	

	protected GridData createGridData(int style, int horizontalSpan, int horizontalIndent) {
		GridData data = new GridData(style);
		data.horizontalIndent = horizontalIndent;
		data.horizontalSpan = horizontalSpan;
		
		return data;
	}



	/**
	 * Keeps the default GridData alignment and changes only the column span.
	 */
	protected GridData createGridData(int horizontalSpan) {
		GridData data = new GridData();
		data.horizontalSpan = horizontalSpan;
		return data;
	}
	
	
	protected GridData createHorizontalGridData(int horizontalSpan) {
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = horizontalSpan;
		return data;
	}
	
	
	/**
	 * One-column cell that fills the horizontal space.
	 */
	protected GridData createHorizontalGridData() {
		return createHorizontalGridData(1);
	}

	
	protected  ModifyListener getModifyListener() {
		return modifyListener;
	}

	
	protected  SelectionListener getSelectionListener() {
		return selectionListener;
	}
	
	
	/**
	 * Private, unlike the other getters, so it is reached only through watchChanges(ComboViewer).
	 */
	private  ISelectionChangedListener getComboSelectionListener() {
		return selectionChangedListener;
	}
	
	
	/**
	 * Throws IllegalArgumentException on a duplicate before any listener is added; a second
	 * registration would otherwise run the cycle twice for each edit.
	 */
	private void addWatachedControlAndCheckExistence(Control control) {
		if (watchedControls.contains(control)) {
			throw new IllegalArgumentException("Control already registered to watch changes: " +
				control);
		}
		watchedControls.add(control);
	}

	
	protected void watchChanges(StyledText text) {
		addWatachedControlAndCheckExistence(text);
		text.addModifyListener(getModifyListener());
	}
	

	
	protected void watchChanges(Button button) {
		addWatachedControlAndCheckExistence(button);
		button.addSelectionListener(getSelectionListener());
	}
	

	
	protected void watchChanges(Text text) {
		addWatachedControlAndCheckExistence(text);
		text.addModifyListener(getModifyListener());
	}
	

	
	/**
	 * The duplicate check uses the combo's underlying control, but the listener goes on the
	 * viewer.
	 */
	protected void watchChanges(ComboViewer comboViewer) {
		addWatachedControlAndCheckExistence(comboViewer.getControl());
		comboViewer.addSelectionChangedListener(getComboSelectionListener());
	}

	
	protected void watchChanges(TextComposite comp) {
		addWatachedControlAndCheckExistence(comp);
		comp.addModifyListener(getModifyListener());
	}


	protected void watchChanges(FilePathComposite comp) {
		addWatachedControlAndCheckExistence(comp);
		comp.addModifyListener(getModifyListener());
	}

	
	/**
	 * super runs first; populate then runs on the first call only, with blockUpdate true for its
	 * whole duration.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (!populated) {
			populated = true;
			blockUpdate = true;
			populate();
			blockUpdate = false;
		}
	}
	
	protected void populate() {
		// no implementation here
	}


	
	/**
	 * Creates a child composite with a stripped grid layout and returns it; its layout data is
	 * left for the caller to set.
	 */
	protected Composite createCompositeAndSetItAsParent(Composite parent, int columnsCount, boolean sameWidth) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(createStrippedGridLayout(columnsCount, sameWidth));
		return composite;
	}	
	
	
	public String getHintText() {
		return hintText;
	}
	
	/**
	 * Stores the hint only; nothing in this class reads it.
	 */
	public void setHintText(String text) {
		hintText = text;
	}
	
	/**
	 * Empty hook for subclasses; this class never calls it.
	 */
	public void beforeShow(boolean firstShow) {}


}
