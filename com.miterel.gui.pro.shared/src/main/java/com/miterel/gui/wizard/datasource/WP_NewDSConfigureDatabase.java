/*
 * Lets the user choose which database tables a DB datasource exports to, and map each column of
 * those tables to a capture item from a chosen agent. The left pane lists the tables chosen in the
 * wizard data, with Add and Remove buttons. Selecting a table there loads its columns into the
 * right-hand fields table, whose second column is edited through a combo of captures. Choosing an
 * agent runs agentSelected, which builds that capture list and stores it in the wizard data.
 * createControl must run before populate and setVisible, because those methods use the viewers it
 * creates.
 */
package com.miterel.gui.wizard.datasource;

import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.db.IColumn;
import com.miterel.core.db.ISchema;
import com.miterel.core.db.ITable;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.ImageResource;
import com.miterel.gui.components.ColorConstants;
import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.components.PropStyle;
import com.miterel.gui.components.TableComboBoxViewerCellEditor;
import com.miterel.gui.dialogs.db.MyDBSchemaTableLabelProvider;
import com.miterel.gui.utils.MyTableColumnLayout;
import com.miterel.gui.utils.MyTableLabelProvider;
import com.miterel.gui.utils.NamedItemLabelProvider;
import com.miterel.gui.wizard.MyWizardPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.dialogs.ListSelectionDialog;

public class WP_NewDSConfigureDatabase extends WP_DefaultConfigureDS
{
	/**
	 * Text shown for a column that has no capture and is neither skipped nor a foreign key.
	 */
	private static final String SELECT_CAPTURE = "<Select Capture>";
	/**
	 * Serves both as the label of a skipped column and as the first entry of the capture list;
	 * setValue compares with ==, so the value must be this exact constant instance.
	 */
	private static final String SKIPPED = "--Skipped--";
	/**
	 * Placeholder text that stays in the agent combo until an agent is selected.
	 */
	private static final String SELECT_AGENT = "<Select Agent>";
	private TableViewer tablesViewer;
	private TableViewer fieldsViewer;
	private Button btnAdd;
	private Button btnRemove;
	private ComboViewer agentsViewer;
	/**
	 * Schema the chosen tables were last taken from; populateTables compares it by reference with
	 * the wizard data's schema to detect a change.
	 */
	private ISchema schema;
	/**
	 * Agent handled by the last agentSelected call, so selecting the same agent again does
	 * nothing.
	 */
	private Agent oldAgent;

	

	/**
	 * Renders IColumn rows: column 0 shows the field name, column 1 shows the column's mapping
	 * state.
	 */
	private final class FieldsLabelProvider extends MyTableLabelProvider implements ITableColorProvider
	{
		public String getColumnText(Object element, int columnIndex)
		{
			IColumn column = (IColumn) element;
			if (columnIndex == 0)
				return column.getName();
			else
			{
				// With no capture, the text comes from the mode; for example, a foreign key
				// pointing at column id of table users reads "FK id [users]".
				if (column.getCapture() == null)
				{
					// Mode 1: skipped, mode 3: foreign key
					if (column.getMode() == IColumn.MODE_SKIPPED)
						return SKIPPED;
					else if(column.getMode() == IColumn.MODE_FOREIGN_KEY)
					{
						IColumn foreighKey = column.getForeighKey();
						ITable table = column.getForeighKey().getTable();
						return "FK "+foreighKey.getName()+" ["+ table.getName() + "]";
					}
					else
						return SELECT_CAPTURE;
				}
				else
					return column.getCapture().getName();
			}
		}

		/**
		 * Only the Field column gets an icon.
		 */
		public Image getColumnImage(Object element, int columnIndex)
		{
			if(columnIndex == 0)
			return ImageResource.getImage("OBJ_GREEN_CIRCLE");
			else
			return null;
		}

		@Override
		public Color getForeground(Object element, int columnIndex)
		{
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex)
		{
			// The order of the tests matters: a foreign-key column also has a mode other than
			// skipped, so it would turn red if the third test came first. Mapped columns keep the
			// default background.
			IColumn item = (IColumn ) element;
			if(columnIndex == 1){
			if(item.getCapture() == null && item.getMode() == IColumn.MODE_FOREIGN_KEY)
			return ColorConstants.myLigihtBlue;
			if(item.getCapture() == null && item.getMode() == IColumn.MODE_SKIPPED)
			return ColorConstants.myLigihtGreen;
			if(item.getCapture() == null && item.getMode() != IColumn.MODE_SKIPPED)
			return ColorConstants.myLigihtRed;
			}
			return null;
		}
	}
	
	/**
	 * Labels the entries of the capture combo: owner states act as bold italic group headers,
	 * capture items show their name, and the SKIPPED string falls back to LabelProvider.getText.
	 */
	private final class CaptureLabelProvider extends LabelProvider implements ITableLabelProvider, ITableFontProvider,ITableColorProvider 
	{
		private Font boldFont;

		public Image getImage(Object element)
		{
			if (element instanceof IState)
				return ImageResource.getImage("OBJ_GREEN_CIRCLE");
			else 
				return null;
		}
		
		public Font getFont(Object element, int columnIndex)
		{
			if (element instanceof IState)
			{
				// The bold font is created once, on the display of the fields table, and kept for
				// later calls; dispose releases it.
				if (boldFont == null)
				{
					Table capturesTable = fieldsViewer.getTable();
					FontData data = capturesTable.getFont().getFontData()[0];
					boldFont = new Font(capturesTable.getDisplay(),"Arial",8,SWT.BOLD|SWT.ITALIC );
				}
				return boldFont;
			}
			else
				return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof IState)
			return ((IState)element).getName();
			else if(element instanceof ICaptureItem)
			return ((ICaptureItem)element).getName();
			else
			return super.getText(element);
		}

		@Override
		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public Color getBackground(Object element, int columnIndex) {
			return null;
		}

		@Override
		public void dispose()
		{
			// The font was created here, so it must be disposed here to free its system resources.
			if (boldFont != null)
				boldFont.dispose();
			super.dispose();
		}
	}

	protected WP_NewDSConfigureDatabase(WD_NewDSWithDB wizardData, MyWizardPage previousPage, MyWizardPage nextPage)
	{
		// Page name ConfigureDB; the previous and next pages are passed on to the base class.
		super("ConfigureDB", wizardData, previousPage, nextPage);
		setTitle("DB Datasource");
		setDescription("Add a table to which data will be exported. Match the fields and captures for every table.");
	}

	public void createControl(Composite parent)
	{
		// The tables pane is created first, so it sits on the left of the sash and the fields pane
		// on the right.
		SashForm pane = new SashForm(parent,SWT.HORIZONTAL);
		createTablesPane(pane);
		createFieldsPane(pane);

		setControl(pane);
	}

	private void createTablesPane(Composite pane)
	{
		final NewPropertiesComposite properties = new NewPropertiesComposite(pane);
		properties.beginColumns(1, 2);
		properties.createControl("Database's tables:", new NewPropertiesComposite.CreatorCallback<Composite>()
		{
			@Override
			public Composite create(Composite parent)
			{
				Composite tablesPane = new Composite(properties,SWT.NONE);
				
				GridLayout layout = new GridLayout(1,false);
				layout.marginHeight = 0;
				layout.marginWidth =0;
				tablesPane.setLayout(layout);
				
				Composite ctablesPane = new Composite(tablesPane,SWT.NONE);
				ctablesPane.setLayoutData(new GridData(GridData.FILL_BOTH));
				MyTableColumnLayout tablesPaneLayout = new MyTableColumnLayout();
				ctablesPane.setLayout(tablesPaneLayout);
				
				tablesViewer = new TableViewer(ctablesPane);
				tablesViewer.setContentProvider(new ArrayContentProvider());
				tablesViewer.getTable().setHeaderVisible(true);

				TableViewerColumn tableColumn = new TableViewerColumn(tablesViewer, SWT.NONE);
				tableColumn.getColumn().setText("Table");
				tablesPaneLayout.setColumnData(tableColumn.getColumn(), new ColumnWeightData(1));
				
				tablesViewer.setLabelProvider(new MyDBSchemaTableLabelProvider());
				tablesViewer.addSelectionChangedListener(new ISelectionChangedListener()
				{
					public void selectionChanged(SelectionChangedEvent event)
					{
						// Shows the columns of the first selected table, or clears the fields
						// table when nothing is selected; the Remove button then follows the
						// selection.
						StructuredSelection selection = (StructuredSelection) event.getSelection();
						if (selection.isEmpty())
							fieldsViewer.setInput(null);
						else
						{
							ITable table = (ITable) selection.getFirstElement();
							fieldsViewer.setInput(table.getColums());
						}
						
						updateButtons();
					}
				});

				
				Composite buttonPane = new Composite(tablesPane, SWT.NONE);
				GridLayout buttonPaneLayout = new GridLayout(2, true);
				buttonPaneLayout.marginHeight = 0;
				buttonPaneLayout.marginWidth = 0;
				buttonPane.setLayout(buttonPaneLayout);
				
				GridData gdata = new GridData(GridData.HORIZONTAL_ALIGN_END);
				buttonPane.setLayoutData(gdata);

				btnAdd = new Button(buttonPane, SWT.PUSH);
				btnAdd.setText("Add Table");
				btnAdd.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

				btnRemove = new Button(buttonPane, SWT.PUSH);
				btnRemove.setText("Remove Table");
				btnRemove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
				// One listener serves both buttons and dispatches on the event source.
				SelectionAdapter listener = new SelectionAdapter(){
					@Override
					public void widgetSelected(SelectionEvent e)
					{
						if (e.getSource() == btnAdd)
							addTable();
						else if(e.getSource() == btnRemove)
							removeTable();
					}
				};

				btnAdd.addSelectionListener(listener);
				btnRemove.addSelectionListener(listener);
				return tablesPane;
			}
		}, new PropStyle().setFillVert(true).setFillHorz(true));
	}

	private void createFieldsPane(Composite parent)
	{
		
		final NewPropertiesComposite properties = new NewPropertiesComposite(parent);
		properties.beginColumns(1, 2);
		// The combo lists the wizard data's agents; an empty selection is ignored and never clears
		// the current agent.
		agentsViewer = properties.createComboViewer("Agent:", SWT.BORDER | SWT.READ_ONLY).get();
		agentsViewer.setContentProvider(ArrayContentProvider.getInstance());
		agentsViewer.setLabelProvider(NamedItemLabelProvider.getInstance());
		agentsViewer.setInput(getWizardData().getAgents());
		agentsViewer.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged(SelectionChangedEvent e)
			{
				StructuredSelection selection = (StructuredSelection) e.getSelection();
				if (!selection.isEmpty()){
					Agent agent = (Agent) selection.getFirstElement();
					agentSelected(agent);
				}
			}
		});
		// Set after the input so that the placeholder is shown instead of a blank combo.
		agentsViewer.getCombo().setText(SELECT_AGENT);
		
		properties.createControl("Fields:", new NewPropertiesComposite.CreatorCallback<Composite>()
		{
			@Override
			public Composite create(Composite parent)
			{
				Composite fieldsPane = new Composite(parent,SWT.NONE);
				MyTableColumnLayout fieldsPaneLayout = new MyTableColumnLayout();
				fieldsPane.setLayout(fieldsPaneLayout);
				
				fieldsViewer = new TableViewer(fieldsPane, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
				fieldsViewer.setContentProvider(new ArrayContentProvider());
				fieldsViewer.getTable().setHeaderVisible(true);
				
				// Column 1
				TableViewerColumn firstColumn = new TableViewerColumn(fieldsViewer, SWT.NONE);
				firstColumn.getColumn().setText("Field");
				fieldsPaneLayout.setColumnData(firstColumn.getColumn(), new ColumnWeightData(1));

				// Column 2
				TableViewerColumn secondColumn = new TableViewerColumn(fieldsViewer, SWT.NONE);
				secondColumn.getColumn().setText("Capture");
				secondColumn.setEditingSupport(new EditingSupport(fieldsViewer){

					// the editor of the last edit; the next edit disposes it and makes a new one
					private TableComboBoxViewerCellEditor cellEditor;

					// SKIPPED clears the capture and marks the column skipped; an ICaptureItem
					// maps it. Any other value, such as an IState group header, leaves the column
					// as it was. The row is redrawn in every case.
					@Override
					protected void setValue(Object element, Object value)
					{
						IColumn column = (IColumn) element;
						if (value == SKIPPED)
						{
							column.setCapture(null);
							column.setMode(IColumn.MODE_SKIPPED);
						}
						else if(value instanceof ICaptureItem){
							column.setCapture((ICaptureItem) value);
							column.setMode(IColumn.MODE_MAPPED);
						}
						fieldsViewer.update(column, null);
					}

					@Override
					protected Object getValue(Object element)
					{
						// Returns null when the column is unmapped.
						return ((IColumn) element).getCapture();
					}

					@Override
					protected CellEditor getCellEditor(Object element)
					{
						// A fresh combo editor is built for each edit and the previous one is
						// disposed. Its items are the wizard data's captures array, which
						// agentSelected fills.
						IColumn column = (IColumn) element;
						if (cellEditor != null)
							cellEditor.dispose();
						cellEditor = new TableComboBoxViewerCellEditor(fieldsViewer.getTable(),SWT.BORDER | SWT.READ_ONLY);
						cellEditor.setActivationStyle(TableComboBoxViewerCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
						cellEditor.setContentProvider(new ArrayContentProvider());
						cellEditor.setLabelProvider(new CaptureLabelProvider());
						cellEditor.getViewer().getTableCombo().setVisibleItemCount(10);
						cellEditor.getViewer().getTableCombo().defineColumns(new String[]{"Capture Item"}, new int[]{-1});
						cellEditor.setInput(getWizardData().captures);
						return cellEditor;
					}

					@Override
					protected boolean canEdit(Object element)
					{
						// Foreign-key columns are read-only here; every other mode can be remapped
						// or skipped.
						IColumn column = (IColumn) element;
						// Foreign key columns are not editable
						return column.getMode() != IColumn.MODE_FOREIGN_KEY;
					}
				}); 
				fieldsPaneLayout.setColumnData(secondColumn.getColumn(), new ColumnWeightData(1));

				fieldsViewer.setLabelProvider(new FieldsLabelProvider());
				
				// Input
				tablesViewer.setInput(getWizardData().tables);
				return fieldsPane;
			}
		}, new PropStyle().setFillVert(true).setFillHorz(true));

		// Restores an agent already stored in the wizard data. If agentSelected runs twice for it,
		// the oldAgent check turns the second call into a no-op.
		Agent agent = getWizardData().getAgent();
		if(agent != null){
			agentsViewer.setSelection(new StructuredSelection(agent));
			agentSelected(agent);
		}
	}
	
	@Override
	public WD_NewDSWithDB getWizardData()
	{
		// Narrows the base wizard data to the DB-specific type that holds the tables, agents and
		// captures.
		return (WD_NewDSWithDB) super.getWizardData();
	}
	
	private void addTable()
	{
		// Offers only schema tables that are not chosen yet; removeAll relies on the tables'
		// equals.
		List<ITable> allTables = new ArrayList<ITable>(Arrays.asList(getWizardData().getSchema().getTables()));
		allTables.removeAll(getWizardData().tables);
		ListSelectionDialog dialog = new ListSelectionDialog(getShell(), allTables, new ArrayContentProvider(), new NamedItemLabelProvider(), "Tables To Add")
		{
			@Override
			protected int getShellStyle()
			{
				return super.getShellStyle() | SWT.SHEET;
			}
		};

		// Cancel leaves the chosen tables unchanged; on OK the picked tables are appended and the
		// list is redrawn.
		if (dialog.open() == IDialogConstants.OK_ID)
		{
			List selected = Arrays.asList(dialog.getResult());
			getWizardData().tables.addAll(selected);
			
			tablesViewer.refresh();
		}
	}
	
	private void removeTable()
	{
		// Removes every selected table from the wizard data, not only the first.
		StructuredSelection selection = (StructuredSelection) tablesViewer.getSelection();
		if (!selection.isEmpty())
		{
			getWizardData().tables.removeAll(selection.toList());
			tablesViewer.refresh();
		}
	}

	private void updateButtons()
	{
		// Remove is enabled only while a table is selected.
		btnRemove.setEnabled(!tablesViewer.getSelection().isEmpty());
	}
	
	@Override
	public void setVisible(boolean visible)
	{
		// Runs populateTables each time the page is shown, so schema or agent changes made on
		// earlier pages take effect.
		super.setVisible(visible);
		
		if (visible)
			populateTables();
	}
	
	@Override
	protected void populate()
	{
		// In edit mode, loads the existing datasource's tables and records the current schema.
		// populateTables then finds the schema unchanged and keeps these tables, and the first one
		// is preselected.
		WD_NewDSWithDB wizardData = getWizardData();
		if(wizardData.edit){
			DBDataSource dataSource = (DBDataSource) wizardData.datasource;
			wizardData.tables.addAll(dataSource.getTablesLive());
			schema = wizardData.getSchema();
			tablesViewer.setInput(wizardData.tables);
			if(!wizardData.tables.isEmpty())
			tablesViewer.setSelection(new StructuredSelection(wizardData.tables.get(0)));
		}
		super.populate();
	}

	protected void populateTables()
	{
		// When the schema object changed, the chosen tables belong to the old schema, so they and
		// the fields view are cleared.
		if(schema != getWizardData().getSchema()){
			schema = getWizardData().getSchema();
			getWizardData().tables.clear();
			fieldsViewer.setInput(null);
			tablesViewer.refresh();
		}
		
		// The question dialog and the automatic agent choice are deferred with asyncExec so they
		// run after the current event, once the page is shown.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				WD_NewDSWithDB wizardData = getWizardData();
				
				// Get database's table names
				ITable[] dbTables = wizardData.getSchema().getTables();
				
				// If no tables are chosen yet, offer to add all tables to datasource
				if (wizardData.tables.isEmpty() && dbTables.length>0)
				{
					// Add all tables to datasource?
					boolean yes = MessageDialog.openQuestion(getShell(), "Tables", "Add all the tables from the database?");
					// Answering yes selects the first table and shows its columns; with no tables
					// in the schema, the question is never asked.
					if (yes)
					{
						wizardData.tables.addAll(Arrays.asList(dbTables));
						tablesViewer.refresh();
						tablesViewer.setSelection(new StructuredSelection(dbTables[0]));
						fieldsViewer.setInput(dbTables[0].getColums());
					}
				}
				
				
				// If only one Agent, no need to ask
				if (wizardData.agents.length == 1)
				{
					// With exactly one agent there is nothing to choose, so it is selected and
					// applied at once.
					Agent theSelectedAgent = wizardData.agents[0];
					agentsViewer.setSelection(new StructuredSelection(theSelectedAgent));
					agentSelected(theSelectedAgent);
				}
			}
		});
	}

	protected void agentSelected(Agent agent)
	{
		// Outside edit mode a new agent clears every column's capture, because the old captures
		// belong to the previous agent. In edit mode the existing mappings are kept. The mode is
		// not reset.
		if(agent != oldAgent){
			if(!getWizardData().edit){
				// Clear all selections
				for (ITable table : getWizardData().tables)
				{
					for (IColumn column : table.getColums())
					{
						column.setCapture(null);
					}
				}
			}
			
			// Save the agent
			getWizardData().setAgent(agent);
	
			// Get all captures
			ICaptureItem[] captures = agent.getAllCaptures();
			
			// The list is SKIPPED, then captures, with the owner state inserted whenever it
			// differs from the previous capture's state. For example, a1 and a2 of state A
			// followed by b1 of state B give [SKIPPED, A, a1, a2, B, b1]. A state appears again if
			// its captures are not adjacent.
			List<Object> theCaptures = new ArrayList<Object>();
			
			// Arrange the captures based on State
			IState owner = null;
			
			// Starting with SKIP option
			theCaptures.add(SKIPPED);
			
			for(ICaptureItem capture : captures){
				if(capture.getCaptureStatement().getOwnerState()!= owner){
					theCaptures.add(capture.getCaptureStatement().getOwnerState());
					owner = capture.getCaptureStatement().getOwnerState();
				}
				theCaptures.add(capture);
			}
			
			// Redraws the rows so that cleared mappings show as unmapped.
			fieldsViewer.refresh();
	
			// Captures may change upon agent selection
			getWizardData().captures = theCaptures.toArray();
			oldAgent =  agent;
		}
	}
		
}
