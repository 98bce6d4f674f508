/*
 * Shows the known servers in a table inside an Eclipse form editor, lets the user add, remove,
 * connect and disconnect them, fills a detail panel for the selected server, and offers links that
 * open a scheduling wizard. createPartControl builds every widget, registers a listener with the
 * shared server service and loads the table from it. Service events and table selection changes
 * both end in updateButtons and updateLabels, which recompute the UI from current state. Selection
 * flows both ways: table picks are reported to the service tagged with this editor as source, and
 * picks made elsewhere are mirrored into the table. dispose unregisters the listener.
 */
package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.commons.utils.MiscUtils;
import com.miterel.gui.components.NewFormPropertiesComposite;
import com.miterel.gui.dialogs.MyWizardDialog;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.scheduler.perspective.service.IMiteRelServerService;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.scheduler.perspective.service.ServerServiceAdapter;
import com.miterel.gui.scheduler.perspective.views.ServerView;
import com.miterel.gui.scheduler.perspective.wizards.Wiz_ScheduleTask;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.utils.MyTableColumnLayout;

import java.rmi.RemoteException;
import java.text.DateFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ColumnLayout;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

@SuppressWarnings("restriction")
public class ServersOverviewEditor extends EditorPart {

	public final static String ID = "com.miterel.gui.scheduler.perspective.editors.ServersOverviewEditor"; //$NON-NLS-1$

	private TableViewer tableViewer;

	private Button btnAddServer;
	private Button btnRemoveServer;
	private Button btnConnectToServer;
	private Button btnDisconnectFromServer;

	private Label lblName;
	private Label lblHost;
	private Label lblVersion;
	private Label lblClients;
	private Label lblStarted;
	private Label lblStatus;
	private Label lblScheduledAgents;
	private Label lblRunningAgents;

	/**
	 * One listener is shared by all four buttons and dispatches by comparing the event source with
	 * each button field by identity, so a new button must be added both here and in
	 * createPartControl.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			if (e.getSource() == btnAddServer) {
				addServerClicked();
			} else if (e.getSource() == btnRemoveServer) {
				removeServerClicked();
			} else if (e.getSource() == btnDisconnectFromServer) {
				disconnectFromServerClicked();
			} else if (e.getSource() == btnConnectToServer) {
				connectToServerClicked();
			}
		};
	};

	/**
	 * Callbacks from the server service; each one refreshes the table and then recomputes button
	 * enablement and the detail labels, so the UI always reflects the service's latest state.
	 */
	private ServerServiceAdapter listener = new ServerServiceAdapter() {
		@Override
		public void onServerConfigurationChanged(IMiteRelServerService manager, ServerInfo server) {
			tableViewer.refresh(server);
			updateButtons();
			updateLabels();
		}

		@Override
		public void onConnectedToServer(ServerInfo server) {
			tableViewer.refresh(server);
			updateButtons();
			updateLabels();
		}

		@Override
		public void onServerSelected(ServerInfo server, Object source) {
			// Selections this editor reported itself are ignored; otherwise setSelection would
			// fire selectionChanged again, which reports the selection back to the service and
			// could loop.
			if (source != ServersOverviewEditor.this) {
				tableViewer.setSelection(server == null ? new StructuredSelection() : new StructuredSelection(server));
				updateButtons();
				updateLabels();
			}
		}

		@Override
		public void onServerStatInfoChanged(IMiteRelServerService manager, ServerInfo server) {
			// Statistics changes refresh every row rather than only the given server.
			tableViewer.refresh();
			updateButtons();
			updateLabels();
		}
	};

	/**
	 * Supplies the text for the three table columns and no images; elements must be ServerInfo
	 * instances or the cast fails.
	 */
	private static class ServersLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			ServerInfo server = (ServerInfo) element;
			switch (columnIndex) {
			case 0:
				// For a server named alpha at address host-a this gives "alpha [host-a]" while
				// disconnected and "alpha [host-a - box1]" once connected and reporting host name
				// box1.
				return server.getName() + " [" + server.getAddress() + (server.isConnected() ? " - " + server.getHostName() : "") + "]";
			case 1:
				// Shows "--:--" unless a start date exists and the status is connected, so a stale
				// start date from an earlier session is not displayed.
				return server.getStarted() == null || server.getStatus() != ServerInfo.STATUS_CONNECTED ? "--:--"
						: DateFormat.getDateTimeInstance().format(server.getStarted());
			case 2:
				return server.getStatusText();
			}
			// Any column index beyond the three defined ones gets no text.
			return null;
		}
	}

	/**
	 * The table is created without SWT.MULTI, so the first selected element is the only one; with
	 * nothing selected the click does nothing.
	 */
	protected void connectToServerClicked() {
		StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
		if (!selection.isEmpty()) {
			ServerInfo server = (ServerInfo) selection.getFirstElement();
			Activator.getServerSevice().connect(server);
		}
	}

	protected void disconnectFromServerClicked() {
		StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
		if (!selection.isEmpty()) {
			ServerInfo server = (ServerInfo) selection.getFirstElement();
			Activator.getServerSevice().disconnect(server);
		}
	}

	protected void removeServerClicked() {
		StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
		if (!selection.isEmpty()) {
			ServerInfo server = (ServerInfo) selection.getFirstElement();
			Activator.getServerSevice().removeServer(server);

		}
	}

	/**
	 * Adding does not depend on the selection; the dialog is delegated to ServerView using the
	 * plugin's shell.
	 */
	protected void addServerClicked() {
		ServerView.addServer(Activator.getShell());
	}

	/**
	 * Nothing is ever saved; isDirty always returns false, so the workbench never prompts for a
	 * save.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {

	}

	/**
	 * Accepts any input without checking its type, since the content comes from the server service
	 * and not from the editor input.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Create contents of the editor part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		FormToolkit toolkit = new FormToolkit(parent.getDisplay());
		Form form = toolkit.createForm(parent);
		form.setText("Servers Overview");
		toolkit.decorateFormHeading(form);

		// Minimum and maximum both equal 2, so the three sections always flow into exactly two
		// columns whatever the editor width.
		ColumnLayout colLayout = new ColumnLayout();
		colLayout.minNumColumns = 2;
		colLayout.maxNumColumns = 2;
		form.getBody().setLayout(colLayout);

		Section section = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		section.setDescription("This section shows all available servers. Click on server to view advanced properties.");
		section.setText("Available Servers");

		Composite client = toolkit.createComposite(section);
		GridLayout glClient = new GridLayout(2, false);
		client.setLayout(glClient);
		section.setClient(client);

		Composite compTable = toolkit.createComposite(client);
		GridData gdTable = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		compTable.setLayoutData(gdTable);
		// Column widths are set as weights 15, 10 and 10, so Name/Address takes 15 of 35 parts,
		// about 43 percent of the table width.
		MyTableColumnLayout layout = new MyTableColumnLayout();
		compTable.setLayout(layout);
		tableViewer = new TableViewer(toolkit.createTable(compTable, SWT.BORDER | SWT.FULL_SELECTION));
		tableViewer.getTable().setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		tableViewer.getTable().setHeaderVisible(true);
		// Buttons are updated first, then the selection (null when empty) is sent to the service,
		// and only then are labels updated, because updateLabels reads the selected server back
		// from the service instead of from the table.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtons();
				Activator.getServerSevice().fireItemSelectedInView(((StructuredSelection) tableViewer.getSelection()).getFirstElement(), ServersOverviewEditor.this);
				updateLabels();
			}
		});

		TableViewerColumn c1 = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.setColumnData(c1.getColumn(), new ColumnWeightData(15));
		c1.getColumn().setText("Name/Address");

		TableViewerColumn c2 = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.setColumnData(c2.getColumn(), new ColumnWeightData(10));
		c2.getColumn().setText("Connected");

		TableViewerColumn c3 = new TableViewerColumn(tableViewer, SWT.NONE);
		layout.setColumnData(c3.getColumn(), new ColumnWeightData(10));
		c3.getColumn().setText("Status");

		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new ServersLabelProvider());

		GridLayout buttonsLayout = new GridLayout();
		buttonsLayout.marginHeight = 0;
		buttonsLayout.marginWidth = 0;
		Composite compBottomButtons = toolkit.createComposite(client, SWT.NONE);
		compBottomButtons.setLayout(buttonsLayout);
		compBottomButtons.setLayoutData(new GridData(GridData.FILL_VERTICAL));

		btnAddServer = toolkit.createButton(compBottomButtons, "Add", SWT.PUSH);
		btnAddServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnAddServer.addSelectionListener(buttonListener);

		btnRemoveServer = toolkit.createButton(compBottomButtons, "Remove", SWT.PUSH);
		btnRemoveServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnRemoveServer.addSelectionListener(buttonListener);

		btnConnectToServer = toolkit.createButton(compBottomButtons, "Connect", SWT.PUSH);
		btnConnectToServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnConnectToServer.addSelectionListener(buttonListener);

		btnDisconnectFromServer = toolkit.createButton(compBottomButtons, "Disconnect", SWT.PUSH);
		btnDisconnectFromServer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		btnDisconnectFromServer.addSelectionListener(buttonListener);

		Section sectionInfo = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		sectionInfo.setDescription("This section shows information about selected server.");
		sectionInfo.setText("Server Information");

		NewFormPropertiesComposite compInfo = new NewFormPropertiesComposite(sectionInfo, toolkit);
		sectionInfo.setClient(compInfo);

		compInfo.beginColumns(2);

		// The initial texts are only placeholders; updateLabels overwrites every label at the end
		// of createPartControl.
		lblName = compInfo.createLabel("Name", "name").get();
		lblHost = compInfo.createLabel("Host", "192.168.1.1").get();
		lblStatus = compInfo.createLabel("Status", "").get();
		lblVersion = compInfo.createLabel("Version", "No").get();

		lblStarted = compInfo.createLabel("Started", "").get();
		lblClients = compInfo.createLabel("Connected Clients", "0").get();

		lblRunningAgents = compInfo.createLabel("Running Agents", "0").get();
		lblScheduledAgents = compInfo.createLabel("Scheduled Agents", "0").get();

		Section sectionSchedulerUsage = toolkit.createSection(form.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);
		sectionSchedulerUsage.setDescription("Schedule Agent execution on specified basis.");
		sectionSchedulerUsage.setText("Scheduler");
		sectionSchedulerUsage.setLayout(new GridLayout());
		FormText ft = toolkit.createFormText(sectionSchedulerUsage, true);
		ft.setWhitespaceNormalized(true);
		ft.setLayoutData(new GridData(GridData.FILL_BOTH));
		StringBuilder s = new StringBuilder();
		s.append("<form>");
		s.append("<li><a href='daily'>Daily</a> - run agent daily</li>");
		s.append("<li><a href='weekly'>Weekly</a> - run agent weekly</li>");
		s.append("<li><a href='monthly'>Monthly</a> - run agent monthly</li>");
		s.append("<li><a href='cron'>Cron</a> - using cron expression</li>");
		s.append("</form>");
		// The markup is parsed as form tags and URLs are not turned into links, so only the four
		// explicit hrefs are active.
		ft.setText(s.toString(), true, false);
		ft.addHyperlinkListener(new HyperlinkAdapter() {
			public void linkActivated(HyperlinkEvent e) {
				// The link's href (daily, weekly, monthly or cron) is passed unchanged to the
				// wizard to choose the kind of schedule.
				MyWizardDialog wd = new MyWizardDialog(Activator.getShell(), new Wiz_ScheduleTask((String) e.getHref()));
				wd.open();
			}
		});
		sectionSchedulerUsage.setClient(ft);

		// The listener is registered before the input is set so no service change is missed, and
		// the final updates put the buttons and labels into a consistent initial state before any
		// selection exists.
		IMiteRelServerService serviceRegistry = Activator.getServerSevice();
		serviceRegistry.addServerListener(listener);
		tableViewer.setInput(serviceRegistry.getServersLive());
		updateButtons();
		updateLabels();
	}

	/**
	 * Reads the service's selected server, which may differ from the table selection until both
	 * are synchronised. With a live remote handle the values come from remote calls; without one
	 * only name and address are known and everything else shows "-". Any RemoteException during
	 * the remote calls resets all labels to "-", so a partly filled panel is never left behind.
	 */
	private void updateLabels() {
		try {
			ServerInfo info = Activator.getServerSevice().getSelectedServer();
			if (info == null) {
				clearLabels();
			} else {
				if (info.getSrv() != null) {
					IMiteRelServer srv = info.getSrv();
					lblName.setText(srv.getName());
					lblHost.setText(srv.getHostAddress() + " [" + srv.getHostName() + "]");
					lblVersion.setText(srv.getVersion());
					lblClients.setText(Integer.toString(srv.getConnectedClients()));
					lblStarted.setText(DateFormat.getDateTimeInstance().format(srv.getStartDate()));
					// "Online" is set whenever a remote handle exists, independent of the status
					// value used by the table.
					lblStatus.setText("Online");
					lblScheduledAgents.setText(Integer.toString(srv.getScheduledAgents()));
					lblRunningAgents.setText(Integer.toString(srv.getRunningAgents()));
				} else {
					lblName.setText(info.getName());
					lblHost.setText(info.getAddress());
					lblVersion.setText("-");
					lblClients.setText("-");
					lblStarted.setText("-");
					lblStatus.setText("-");
					lblScheduledAgents.setText("-");
					lblRunningAgents.setText("-");
				}
			}
		} catch (RemoteException e) {
			clearLabels();
		}
	}

	/**
	 * Resets every detail label to "-"; used when nothing is selected or a remote call fails.
	 */
	private void clearLabels() {
		lblName.setText("-");
		lblHost.setText("-");
		lblVersion.setText("-");
		lblClients.setText("-");
		lblStarted.setText("-");
		lblStatus.setText("-");
		lblScheduledAgents.setText("-");
		lblRunningAgents.setText("-");
	}

	@Override
	public void dispose() {
		IMiteRelServerService serviceRegistry = Activator.getServerSevice();
		serviceRegistry.removeServerListener(listener);
		super.dispose();
	}

	/**
	 * getFirstElement returns null on an empty selection; the isSelected check comes first in each
	 * condition, so getStatus is only called on a real server. With a server selected, exactly one
	 * of Connect and Disconnect is enabled.
	 */
	protected void updateButtons() {
		StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
		ServerInfo server = (ServerInfo) selection.getFirstElement();
		boolean isSelected = !selection.isEmpty();
		btnConnectToServer.setEnabled(isSelected && server.getStatus() != ServerInfo.STATUS_CONNECTED);
		btnDisconnectFromServer.setEnabled(isSelected && server.getStatus() == ServerInfo.STATUS_CONNECTED);
		btnRemoveServer.setEnabled(isSelected);
		
		// Add is enabled only when the edition matches the literal; StringUtils.equals is
		// null-safe, so an unknown edition simply disables the button.
		btnAddServer.setEnabled(StringUtils.equals(MiscUtils.getMiteRelEdition(), "ws4ent"));
	}

	@Override
	public void setFocus() {

	}
}
