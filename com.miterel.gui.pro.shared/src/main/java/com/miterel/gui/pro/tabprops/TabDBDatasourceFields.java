/*
 * Shows the fields of a database datasource as a read-only table with four columns in a tabbed
 * property section. createContent builds the viewer, its columns and its label provider once, and
 * populateData later hands the input's field list to that viewer. Each field becomes one row, and
 * the label provider turns it into its name, its table, its column and its capture.
 */
package com.miterel.gui.pro.tabprops;

import com.miterel.core.datasource.db.DBDataSource;
import com.miterel.core.db.DBDataSourceField;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.gui.tabprops.MyAbstractPropertySection;
import com.miterel.gui.utils.MyTableColumnLayout;
import com.miterel.gui.utils.MyTableLabelProvider;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Прорерти секшен для полей Db Datasource
 *
 */
public class TabDBDatasourceFields extends MyAbstractPropertySection<DBDataSource> {

	/**
	 * Created in createContent and used again by populateData, so createContent must run before
	 * any data is loaded.
	 */
	private TableViewer viewer;
	
	
	public TabDBDatasourceFields() {
		super();
	}

	public TabDBDatasourceFields(String sectionId) {
		super(sectionId);
	}
	
	/**
	 * @see com.miterel.gui.tabprops.MyAbstractPropertySection#createContent(org.eclipse.swt.widgets.Composite, org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory)
	 */
	@Override
	protected void createContent(Composite parent, TabbedPropertySheetWidgetFactory factory) {
		Composite container = new Composite(parent, SWT.NULL);

		// Every column is registered with this layout at the same weight of 1.
		MyTableColumnLayout layout = new MyTableColumnLayout();
		container.setLayout(layout);

		viewer = new TableViewer(container);
		// ArrayContentProvider accepts an array or a collection and makes one row per element.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.getTable().setHeaderVisible(true);

		TableViewerColumn column;
		column = new TableViewerColumn(viewer, SWT.NULL);
		column.getColumn().setText("Name"); 
		layout.setColumnData(column.getColumn(), new ColumnWeightData(1));

		column = new TableViewerColumn(viewer, SWT.NULL);
		column.getColumn().setText("Table"); //$NON-NLS-1$
		layout.setColumnData(column.getColumn(), new ColumnWeightData(1));

		column = new TableViewerColumn(viewer, SWT.NULL);
		column.getColumn().setText("Column"); //$NON-NLS-1$
		layout.setColumnData(column.getColumn(), new ColumnWeightData(1));
		
		column = new TableViewerColumn(viewer, SWT.NULL);
		column.getColumn().setText("State/Capture");
		layout.setColumnData(column.getColumn(), new ColumnWeightData(1));

		viewer.setLabelProvider(new MyTableLabelProvider() {
			
			@Override
			public String getColumnText(Object element, int columnIndex) {
				// The cast assumes the input holds only DBDataSourceField objects; the indexes
				// follow the order in which the columns were created above.
				DBDataSourceField row = (DBDataSourceField) element;
				if(columnIndex == 0) return row.getName();
				if(columnIndex == 1) return row.getColumn().getTable().getName();
				if(columnIndex == 2) return row.getColumn().getName();
				// For a capture named "c" whose statement's owner state is "S1", the cell reads
				// "S1/c"; a field with no capture gets null instead.
				if(columnIndex == 3) {
					ICaptureItem captureItem = row.getCapture();
					if(captureItem == null) return null;
					return captureItem.getCaptureStatement().getOwnerState().getName() + "/" + captureItem.getName();
				}
				return null;
			}
			
		});
	}
	
	@Override
	public void populateData() {
		// The datasource's field list is passed straight to the viewer as its input.
		viewer.setInput(getInput().getFields());
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.tabbed.ISection#shouldUseExtraSpace()
	 */
	public boolean shouldUseExtraSpace() {
		// Returning true asks the tabbed sheet to give this section any spare vertical space,
		// which suits a table.
		return true;
	}

}
