/*
 * Wizard page for a custom text data source, where the user sets an output file, a charset, an
 * append flag and header, body and footer templates in three tabs. createControl builds the
 * widgets and passes each to watchChanges. populate copies the wizard data into the widgets, and
 * updateData copies the widget values back, falling back to UTF-8 when no encoding is chosen.
 * beforeShow reloads the list of fields that the Insert button can put into the body template.
 */
package com.miterel.gui.wizard.datasource;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.gui.components.FilePathComposite;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.forms.wizard.HintComposite;
import com.miterel.gui.utils.NamedItemLabelProvider;
import com.miterel.gui.wizard.MyWizardPage;

import java.nio.charset.Charset;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class WP_CustomDS extends WP_DefaultConfigureDS 
{
	/**
	 * Holds the wizard data's fields; its input is set in beforeShow, and the Insert button reads
	 * its selection.
	 */
	private TableViewer capturesViewer;
	/**
	 * Each tab builder reads this while building its tab, so it has to be set before createControl
	 * runs to add hint panels.
	 */
	private boolean showHint;
	private FilePathComposite txtOutputFile;
	private StyledText txtBody;
	private StyledText txtHeader;
	private StyledText txtFooter;
	private ComboViewer cbEncoding;
	private Button btnAppend;
	
	protected WP_CustomDS(WD_NewDS wizardData, MyWizardPage previousPage, MyWizardPage nextPage) 
	{
		super("ConfigureCustom", wizardData, previousPage, nextPage);
		setTitle("New Datasource");
		setDescription("Configure custom text data source");
	}

	/**
	 * Returns true whatever the widgets contain, so this page never blocks wizard navigation.
	 */
	@Override
	public boolean isPageComplete() {
		return true;
	}
	
	@Override
	public void createControl(Composite parent) {
		final Composite root = new Composite(parent, SWT.NONE);
		root.setLayout(new GridLayout(1,true));
		setControl(root);
		
		// Output file
		final NewPropertiesComposite props = new NewPropertiesComposite(root);
		props.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		props.beginColumns(1,1);
		// The file chooser is limited to the "txt" extension; get() unwraps the created control.
		txtOutputFile = props.createControl("Output file:", new NewPropertiesComposite.CreatorCallback<FilePathComposite>() {
			@Override
			public FilePathComposite create(Composite parent) {
				return new FilePathComposite(parent, new String[] {"txt"});
			}
		}, PropStyle.FILL_HORIZONTAL).get();
		watchChanges(txtOutputFile);
		
		
		// Encoding
		props.beginColumns(2,1);
		cbEncoding = props.createComboViewer("Encoding:", SWT.BORDER).get();
		cbEncoding.setContentProvider(ArrayContentProvider.getInstance());
		// The combo elements are Charset objects shown by display name, which is why updateData
		// can cast the selection back to Charset.
		cbEncoding.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Charset)element).displayName();
			}
		});
		// Offers every charset the running JVM reports, not a fixed list.
		cbEncoding.setInput(Charset.availableCharsets().values());
		watchChanges(cbEncoding);
		
		// Append
		btnAppend = props.createCheckboxButton("Append").get();
		watchChanges(btnAppend);
		
		final CTabFolder folder = new CTabFolder(root, SWT.TOP | SWT.BORDER);
		final GridData gd_folder = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_folder.horizontalSpan = 2;
		folder.setLayoutData(gd_folder);
		
		// Body page
		final CTabItem itemBody = new CTabItem(folder, SWT.NONE);
		itemBody.setText("Body");
		// Tabs appear in creation order, so Body comes first and is then selected.
		itemBody.setControl(createBodyControl(folder));
		
		// Header page
		final CTabItem headerItem = new CTabItem(folder, SWT.NONE);
		headerItem.setText("Header");
		headerItem.setControl(createHeaderControl(folder));
		
		// Footer page
		final CTabItem footerItem = new CTabItem(folder, SWT.NONE);
		footerItem.setText("Footer");
		footerItem.setControl(createFooterControl(folder));
		
		// Set Body as an initial tab
		folder.setSelection(itemBody);
	}

	private Control createFooterControl(CTabFolder folder) {
		Composite root = new Composite(folder, SWT.NONE);
		root.setLayout(new GridLayout(1,false));
		
		// Multi-line editor that fills its tab; edits are tracked through watchChanges.
		txtFooter = new StyledText(root, SWT.MULTI | SWT.BORDER);
		txtFooter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		watchChanges(txtFooter);
		
		if (showHint) {
			final HintComposite hint = new HintComposite(root);
			hint.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			hint.setText("<p>Enter datasource footer template</p>");
		}
		
		return root;
	}
	
	private Control createHeaderControl(CTabFolder folder) {
		Composite root = new Composite(folder, SWT.NONE);
		root.setLayout(new GridLayout(1,false));
		
		txtHeader = new StyledText(root, SWT.MULTI | SWT.BORDER);
		txtHeader.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		watchChanges(txtHeader);
		
		if (showHint) {
			final HintComposite hint = new HintComposite(root);
			hint.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			hint.setText("<p>Enter datasource header template</p>");
		}
		
		return root;
	}
	
	private Control createBodyControl(CTabFolder folder) {
		Composite root = new Composite(folder, SWT.NONE);
		root.setLayout(new GridLayout(1,false));
		
		// Body
		SashForm splitter = new SashForm(root, SWT.HORIZONTAL);
		splitter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The template editor takes the left pane of the splitter, and the field list with its
		// Insert button takes the right.
		txtBody = new StyledText(splitter, SWT.MULTI | SWT.BORDER);
		txtBody.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		watchChanges(txtBody);

		Composite right = new Composite(splitter, SWT.NONE);
		GridLayout gl_right = new GridLayout();
		gl_right.marginHeight = 0;
		gl_right.marginWidth = 0;
		right.setLayout(gl_right);
		
		// Available fields
		{
			Label l = new Label(right, SWT.NONE);
			l.setText("Available fields:");
			capturesViewer = new TableViewer(right);
			capturesViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			capturesViewer.setContentProvider(ArrayContentProvider.getInstance());
			capturesViewer.setLabelProvider(NamedItemLabelProvider.getInstance());
			
			Button btn = new Button(right, SWT.PUSH);
			btn.setText("Insert");
			btn.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// With nothing selected the click does nothing; otherwise the first selected
					// field is inserted at the caret in template syntax, so a field named total
					// becomes $data["total"].
					StructuredSelection sel = (StructuredSelection) capturesViewer.getSelection();
					if (!sel.isEmpty()) {
						final IDataSourceField field = (IDataSourceField) sel.getFirstElement();
						txtBody.insert("$data[\"" + field.getName() +"\"]");
						// Focus goes back to the editor so the user can keep typing right after
						// the inserted reference.
						txtBody.setFocus();
					}
				}
			});
		}
		
		if (showHint) {
			final HintComposite hint = new HintComposite(root);
			hint.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			hint.setText("<p>Enter template body</p>");
		}
		
		// Called after both splitter children exist, because SashForm requires one weight per
		// child; 2:1 gives the editor two thirds of the width.
		splitter.setWeights(new int[] {2, 1});
		
		return root;
	}
	
	@Override
	protected void populate() {
		// Base fields are filled first, then this page's own values.
		super.populate();
		
		// defaultString turns null values into "" because StyledText.setText rejects null.
		txtOutputFile.setText(StringUtils.defaultString(getWizardData().customOutputFile));
		btnAppend.setSelection(getWizardData().customAppendData);
		txtHeader.setText(StringUtils.defaultString(getWizardData().customHeaderTemplate));
		txtFooter.setText(StringUtils.defaultString(getWizardData().customFooterTemplate));
		txtBody.setText(StringUtils.defaultString(getWizardData().customBodyTemplate));
		
		// With no stored encoding the combo keeps its current state rather than being cleared.
		if (getWizardData().customEncoding != null) {
			cbEncoding.setSelection(new StructuredSelection(getWizardData().customEncoding));
		}
	}

	@Override
	protected void updateData() {
		// Widget values are written into the wizard data before super.updateData runs.
		getWizardData().customOutputFile = txtOutputFile.getText();
		getWizardData().customAppendData = btnAppend.getSelection();
		getWizardData().customHeaderTemplate = txtHeader.getText();
		getWizardData().customFooterTemplate = txtFooter.getText();
		getWizardData().customBodyTemplate = txtBody.getText();
		
		// An empty selection stores UTF-8, so a user who never touches the combo still gets a
		// concrete charset.
		ISelection selection = cbEncoding.getSelection();
		getWizardData().customEncoding = selection.isEmpty() ? 
				Charset.forName("utf-8") :
					(Charset) ((StructuredSelection)selection).getFirstElement();
		
		super.updateData();
	}
	
	@Override
	public void beforeShow(boolean firstShow) {
		super.beforeShow(firstShow);
		// Reloaded on every show, not only the first, so the list matches the wizard data's
		// current fields.
		capturesViewer.setInput(getWizardData().getFields());
	}

}
