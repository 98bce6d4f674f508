/*
 * Shows the server service's log messages in a table with Time, Source and Message columns,
 * colours rows by message type and keeps the newest row in view. createPartControl builds the
 * table, gives it the service's message collection as input and then registers a listener. On each
 * log change the listener refreshes the viewer from that input, scrolls to the last row and lays
 * out the container again. dispose removes the listener before the part is torn down.
 */
package com.miterel.gui.scheduler.perspective.views;

import com.miterel.gui.components.ColorConstants;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.scheduler.perspective.service.LogMessage;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.utils.MyTableColumnLayout;
import com.miterel.gui.utils.MyTableLabelProvider;

import java.text.DateFormat;

import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class LogView extends ViewPart {

	/**
	 * Supplies cell text for the three columns and a per-row background; the foreground is left at
	 * the table default by returning null.
	 */
	private final class MyLogViewLabelProvider extends MyTableLabelProvider implements ITableColorProvider {

		public String getColumnText(Object element, int columnIndex) {
			LogMessage message = (LogMessage) element;
			switch (columnIndex) {
			case 0:
				// Uses the default-locale time format, so only the time of day is shown, not the
				// calendar date.
				return DateFormat.getTimeInstance().format(message.getDate());
			case 1:
				// Messages without server info are attributed to "System" instead of a server
				// name.
				if (message.getServerInfo() == null)
					return "System";
				return message.getServerInfo().getName();
			case 2:
				return message.getMessage();
			}
			// Any index other than 0, 1 or 2 yields null text.
			return null;
		}

		public Color getForeground(Object element, int columnIndex) {
			return null;
		}

		/**
		 * The background ignores the column, so the whole row shares one colour; any type other
		 * than error or warning returns null, which keeps the default background.
		 */
		public Color getBackground(Object element, int columnIndex) {
			LogMessage log = (LogMessage) element;
			// message type 1 is shown in red, type 2 in yellow
			if (log.getType() == ILoggerMessage.ERROR) {
				return ColorConstants.lightRed;
			}
			if (log.getType() == ILoggerMessage.WARNING) {
				return ColorConstants.lightYellow;
			}
			return null;
		}
	}

	public static final String ID = "com.miterel.gui.scheduler.perspective.views.LogView";

	private TableViewer viewer;

	/**
	 * Reacts only to log changes. It reads viewer and tableContainer, which exist only after
	 * createPartControl, so it is registered at the end of that method.
	 */
	private final ServerServiceAdapter listener = new ServerServiceAdapter() {

		@Override
		public void onLogChanged(ServerInfo server) {

			// The new message is not passed in; refresh re-reads the collection set as input in
			// createPartControl.
			viewer.refresh();

			int itemCount = viewer.getTable().getItemCount();

			// With an empty table there is no last item to reveal, so the scroll is skipped.
			if (itemCount > 0) {
				viewer.getTable().showItem(viewer.getTable().getItem(itemCount - 1));
			}

			tableContainer.layout();
		}
	};

	private Composite tableContainer;

	public LogView() {
	}

	public void setFocus() {
	}

	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout g = new GridLayout();
		g.marginHeight = 0;
		g.marginWidth = 0;
		composite.setLayout(g);
		tableContainer = new Composite(composite, SWT.NONE);

		// Column widths come from this layout: Time is 15 characters wide, Source is 32, and
		// Message takes the remaining width through weight 1.
		MyTableColumnLayout tableColumnLayout = new MyTableColumnLayout();
		tableContainer.setLayout(tableColumnLayout);
		viewer = new TableViewer(tableContainer,
				SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
		// Measures with the table control's font, so the character-based widths below match the
		// text shown.
		PixelConverter px = new PixelConverter(viewer.getControl());

		TableViewerColumn col = new TableViewerColumn(viewer, SWT.NONE);
		tableColumnLayout.setColumnData(col.getColumn(), new ColumnPixelData(px.convertWidthInCharsToPixels(15)));
		col.getColumn().setText("Time");

		col = new TableViewerColumn(viewer, SWT.NONE);
		tableColumnLayout.setColumnData(col.getColumn(), new ColumnPixelData(px.convertWidthInCharsToPixels(32)));
		col.getColumn().setText("Source");

		col = new TableViewerColumn(viewer, SWT.NONE);
		tableColumnLayout.setColumnData(col.getColumn(), new ColumnWeightData(1));
		col.getColumn().setText("Message");

		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new MyLogViewLabelProvider());

		// The listener is added before the input is set, so the view is subscribed by the time the
		// current messages are loaded.
		IMiteRelServerService serverService = Activator.getServerSevice();
		serverService.addServerListener(listener);
		viewer.setInput(serverService.getAllMessages());
	}

	@Override
	public void dispose() {
		// Unregisters the same listener instance that createPartControl added.
		Activator.getServerSevice().removeServerListener(listener);
		super.dispose();
	}
}
