/*
 * Shows and controls the running MiteRel server singleton in a resizable JFace dialog with three
 * tabs: server details with restart, stop and terminate actions, live tables of connected clients
 * and running agents, and notification check boxes kept in the server preferences.
 * createDialogArea registers a change listener on the server and removes it when the dialog area
 * is disposed. The listener's callbacks queue work on the UI thread with Display.asyncExec, where
 * they re-read the server and reload the table input and counter labels. Settings check boxes are
 * recorded in a control-to-key map, which Apply writes to the preferences and Defaults refills.
 * The constructor's type argument picks the tab shown first.
 */
package com.miterel.gui.server;

import com.miterel.gui.components.NewPropertiesComposite;
import com.miterel.gui.server.core.IServerClient;
import com.miterel.gui.server.core.IServerClientChangeListener;
import com.miterel.gui.utils.MyTableColumnLayout;
import com.miterel.gui.utils.MyTableLabelProvider;
import com.miterel.gui.server.core.ServerClient;
import com.miterel.gui.server.core.ServerClientAdapter;
import com.miterel.gui.server.core.impl.AgentClient;
import com.miterel.gui.server.core.impl.MiteRelServerImpl;

import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DlgServerWindow extends TrayDialog {

	/**
	 * Page selectors read by setActivePage. Any other value stores the type but changes no tab
	 * selection.
	 */
	public static final int INFO = 0;
	public static final int CLIENT = 1;
	public static final int SETTINGS = 2;

	private Image image;
	/**
	 * Page requested at construction. createDialogArea applies it once, and setActivePage
	 * overwrites it.
	 */
	private int type = INFO;
	private TabItem itemServer;
	private TabItem itemClient;
	private TabItem itemSettings;
	private TabFolder tabFolder;
	private TableViewer agentsViewer;
	private TableViewer clientsViewer;
	/**
	 * Client add and remove events refresh the clients table. Agent start, stop and execution-stop
	 * events refresh the agents table. Every path also refreshes the counters. Each refresh is
	 * queued with asyncExec, so it may run after the dialog has closed.
	 */
	private IServerClientChangeListener serverClientListener = new ServerClientAdapter() {
		@Override
		public void clientRemoved(IServerClient client) {
			updateServersViewers();
		}

		@Override
		public void clientAdded(IServerClient client) {
			updateServersViewers();
		}

		@Override
		public void serverStateChanged() {
			updateServersViewers();
			// The paused flag is read when the runnable executes, not when the event fired. A
			// paused server gives the caption "Start", and a running one gives "Stop".
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					btnStop.setText(MiteRelServerImpl.getInstance().isPaused() ? "Start" : "Stop");
				}
			});
		}

		@Override
		public void agentStarted(IServerClient client, AgentClient agentClient) {
			updateAgentsViewers();
		}

		@Override
		public void agentStopped(IServerClient client, AgentClient agentClient) {
			updateAgentsViewers();
		}

		@Override
		public void agentExecutionStopped(ServerClient client, AgentClient agentClient) {
			updateAgentsViewers();
		}

		private void updateServersViewers() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Queued runnables can outlive the dialog. Returning on a disposed table keeps
					// the code from touching widgets that no longer exist.
					if (clientsViewer.getTable().isDisposed()) return;
					// getClients yields an array. ArrayContentProvider turns each element into one
					// row, and replacing the input reloads the whole table.
					clientsViewer.setInput(MiteRelServerImpl.getInstance().getClients());
					updateLabels();
				}
			});
		}

		private void updateAgentsViewers() {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (agentsViewer.getTable().isDisposed()) return;
					agentsViewer.setInput(MiteRelServerImpl.getInstance().getAgentClients());
					updateLabels();
				}
			});
		}
	};
	private Label lblClients;
	private Label lblRunningAgents;
	private Label lblScheduledAgents;
	private Button btnApplyButton;
	private Button btnDefaultButton;

	/**
	 * The image becomes the shell icon, and type is one of INFO, CLIENT or SETTINGS.
	 */
	protected DlgServerWindow(Shell shell, Image image, int type) {
		super(shell);
		this.image = image;
		this.type = type;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("MiteRel Server");
		shell.setImage(image);
	}

	@Override
	protected void setShellStyle(int newShellStyle) {
		// OR-ing in SWT.RESIZE keeps every style bit the dialog already asks for and adds a
		// resizable border.
		super.setShellStyle(newShellStyle | SWT.RESIZE);
	}

	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());

		// Registration is undone by the dispose listener below, so the server stops calling into
		// this dialog once its area is gone.
		MiteRelServerImpl.getInstance().addServerClientChangeListener(serverClientListener);
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				MiteRelServerImpl.getInstance().removeServerClientChangeListener(serverClientListener);
			}
		});

		tabFolder = new TabFolder(parent, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Pages are built in tab order: Server, Activity, Settings. Only createServerPage declares
		// RemoteException, so a failure there skips building the two later pages, and the error is
		// only printed.
		try {
			itemServer = createServerPage(tabFolder);
			itemClient = createActivityPage(tabFolder);
			itemSettings = createSettingsPage(tabFolder);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// Must run after the pages exist, because setActivePage selects the stored TabItem fields.
		setActivePage(type);
		return tabFolder;
	}

	/**
	 * Fills an information group from server queries and keeps the three counter labels in fields
	 * for updateLabels. It also adds a control group in which all three buttons share
	 * buttonListener, which dispatches by event source.
	 */
	private TabItem createServerPage(TabFolder tabFolder) throws RemoteException {
		MiteRelServerImpl server = MiteRelServerImpl.getInstance();

		TabItem item = new TabItem(tabFolder, SWT.NONE);
		Composite composite = new Composite(tabFolder, SWT.NONE);
		composite.setLayout(new GridLayout());

		item.setText("Server");
		item.setControl(composite);

		Group group = new Group(composite, SWT.NONE);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText("Information");
		group.setLayout(new GridLayout());

		NewPropertiesComposite properties = new NewPropertiesComposite(group);
		properties.setLayoutData(new GridData(GridData.FILL_BOTH));
		properties.beginColumns(2);
		properties.createLabel("IP Address:", server.getHostAddress());
		properties.createLabel("Host Name:", server.getHostName());
		// getDateInstance formats only the date part, in the default locale, so the time of day of
		// the start is not shown.
		properties.createLabel("Start Time:", DateFormat.getDateInstance().format(server.getStartDate()));
		properties.createLabel("Version:", server.getVersion());
		properties.createLabel("Max Clients:", "1");
		// The "0" placeholder is replaced by the live count when updateLabels runs at the end of
		// this method. For example, with two clients connected it shows "2".
		lblClients = properties.createLabel("Connected Clients:", "0").get();
		lblRunningAgents = properties.createLabel("Running Agents:", Integer.toString(server.getRunningAgents())).get();
		lblScheduledAgents = properties.createLabel("Scheduled Agents:", Integer.toString(server.getScheduledAgents())).get();

		Group controlGroup = new Group(composite, SWT.NONE);
		controlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		controlGroup.setText("Control");
		// Two unequal columns give each row a button on the left and its wrapping description on
		// the right.
		controlGroup.setLayout(new GridLayout(2, false));

		btnRestart = new Button(controlGroup, SWT.PUSH);
		btnRestart.setText("Restart");
		btnRestart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label labelWrap = new Label(controlGroup, SWT.WRAP);
		labelWrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		labelWrap.setText("Restart server. Drop all connected clients.");
		// buttonListener is a field initializer written further down. Field initializers run
		// before the constructor body, so it is already set here.
		btnRestart.addSelectionListener(buttonListener);

		btnStop = new Button(controlGroup, SWT.PUSH);
		btnStop.setText("Stop");
		btnStop.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		labelWrap = new Label(controlGroup, SWT.WRAP);
		labelWrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		labelWrap.setText("Stop server. Stop scheduler and drop all connected clients.");
		btnStop.addSelectionListener(buttonListener);

		btnTerminate = new Button(controlGroup, SWT.PUSH);
		btnTerminate.setText("Termiate");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		// Keeps the terminate button at least 100 pixels wide when the layout computes its size.
		gridData.minimumWidth = 100;
		btnTerminate.setLayoutData(gridData);
		labelWrap = new Label(controlGroup, SWT.WRAP);
		labelWrap.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER));
		labelWrap.setText("Terminate server. Drop all connected clients and unload server.");
		btnTerminate.addSelectionListener(buttonListener);

		// Overwrites the placeholder counters with current values from the server.
		updateLabels();
		return item;
	}

	/**
	 * Called when the server page is built and from the listener's UI-thread runnables. A
	 * RemoteException leaves the previous texts in place.
	 */
	private void updateLabels() {
		try {
			MiteRelServerImpl server = MiteRelServerImpl.getInstance();
			// The count is the length of the clients array, so three connected clients show "3".
			lblClients.setText(Integer.toString(server.getClients().length));
			lblRunningAgents.setText(Integer.toString(server.getRunningAgents()));
			lblScheduledAgents.setText(Integer.toString(server.getScheduledAgents()));
		} catch (RemoteException e) {
		}
	}

	/**
	 * A vertical SashForm stacks the clients area above the agents area, and the user can drag the
	 * divider between them.
	 */
	private TabItem createActivityPage(TabFolder tabFolder) {
		TabItem item = new TabItem(tabFolder, SWT.NONE);
		item.setText("Activity");
		SashForm sahesForm = new SashForm(tabFolder, SWT.VERTICAL);
		item.setControl(sahesForm);
		Composite composite = new Composite(sahesForm, SWT.NONE);
			// The table takes the first column and the Disconnect button column the second. The
			// caption label spans both.
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.verticalSpacing = 2;
			composite.setLayout(gridLayout);
			Label label = new Label(composite, SWT.NONE);
			label.setText("Connected Clients:");
			GridData gridData = new GridData();
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);

			Composite compositeTable = new Composite(composite, SWT.NONE);
			GridData gridDataTable = new GridData(GridData.FILL_BOTH);
			PixelConverter pc= new PixelConverter(compositeTable);
			// The height hint asks for about ten text lines of table, and FILL_BOTH lets it grow
			// beyond that.
			gridDataTable.heightHint = pc.convertHeightInCharsToPixels(10);
			compositeTable.setLayoutData(gridDataTable);

			// Column widths follow the weights. Three columns of weight 1 each get a third of the
			// table width.
			MyTableColumnLayout tableColumnLayout = new MyTableColumnLayout();
			compositeTable.setLayout(tableColumnLayout);
			// SWT.MULTI allows several rows to be selected, but Disconnect acts only on the first
			// selected client.
			clientsViewer = new TableViewer(compositeTable, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);

			Composite buttons = new Composite(composite, SWT.NONE);
			GridLayout gridLayoutButtons = new GridLayout();
			gridLayoutButtons.marginHeight = 0;
			gridLayoutButtons.marginWidth = 0;
			buttons.setLayout(gridLayoutButtons);
			buttons.setLayoutData(new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING));

			TableViewerColumn tableViewerColumnName = new TableViewerColumn(clientsViewer, SWT.NONE);
			tableColumnLayout.setColumnData(tableViewerColumnName.getColumn(), new ColumnWeightData(1));
			tableViewerColumnName.getColumn().setText("Client");

			TableViewerColumn tableViewerColumnAddress = new TableViewerColumn(clientsViewer, SWT.NONE);
			tableColumnLayout .setColumnData(tableViewerColumnAddress.getColumn(), new ColumnWeightData(1));
			tableViewerColumnAddress.getColumn().setText("Address");

			TableViewerColumn tableViewerColumnDate = new TableViewerColumn(clientsViewer, SWT.NONE);
			tableColumnLayout.setColumnData(tableViewerColumnDate.getColumn(), new ColumnWeightData(1));
			tableViewerColumnDate.getColumn().setText("Connected");

			clientsViewer.setContentProvider(new ArrayContentProvider());
			// Column index 0 gives the name, 1 the address and 2 the connection date and time. Any
			// other index yields null.
			clientsViewer.setLabelProvider(new MyTableLabelProvider() {
				public String getColumnText(Object element, int columnIndex) {
					IServerClient client = (IServerClient) element;
					switch (columnIndex) {
					case 0:
						return client.getName();
					case 1:
						return client.getAddress();
					case 2:
						return DateFormat.getDateTimeInstance().format(client.getConnectionDate());
					}
					return null;
				}
			});
			clientsViewer.setInput(MiteRelServerImpl.getInstance().getClients());
			clientsViewer.getTable().setHeaderVisible(true);

		// The second child of the sash, so it is the lower pane.
		Composite agentComposite = new Composite(sahesForm, SWT.NONE);
			GridLayout agentGridLayout = new GridLayout(1, false);
			agentGridLayout.verticalSpacing = 2;
			agentComposite.setLayout(agentGridLayout);
			// This local shadows the field of the same name. It is a fixed caption, while the
			// field is the counter on the Server page.
			Label lblRunningAgents = new Label(agentComposite, SWT.NONE);
			lblRunningAgents.setText("Running Agents:");
			Composite compositeAgentTable = new Composite(agentComposite, SWT.NONE);
			compositeAgentTable.setLayoutData(new GridData(GridData.FILL_BOTH));
			MyTableColumnLayout myTableColumnLayout = new MyTableColumnLayout();
			compositeAgentTable.setLayout(myTableColumnLayout);

			agentsViewer = new TableViewer(compositeAgentTable);
			agentsViewer.setContentProvider(new ArrayContentProvider());
			TableViewerColumn tableViewerColumn = new TableViewerColumn(agentsViewer, SWT.NONE);
			tableViewerColumn.getColumn().setText("Agent");
			myTableColumnLayout.setColumnData(tableViewerColumn.getColumn(), new ColumnWeightData(1));
			TableViewerColumn tableViewerColumnProject = new TableViewerColumn(agentsViewer, SWT.NONE);
			tableViewerColumnProject.getColumn().setText("Project");
			// Weights 1 and 2 split the width one to two. For example, 300 pixels give Agent 100
			// and Project 200.
			myTableColumnLayout.setColumnData(tableViewerColumnProject.getColumn(), new ColumnWeightData(2));

			agentsViewer.setLabelProvider(new MyTableLabelProvider() {
				public String getColumnText(Object element, int columnIndex) {
					AgentClient client = (AgentClient) element;
					if (columnIndex == 0) return client.getAgentName();
					if (columnIndex == 1) return client.getProjectURL();
					return null;
				}
			});
			agentsViewer.setInput(MiteRelServerImpl.getInstance().getAgentClients());
			agentsViewer.getTable().setHeaderVisible(true);

		// The button is created last but parented to the buttons composite made earlier, so it
		// sits to the right of the clients table.
		btnDisconnect = new Button(buttons, SWT.PUSH);
		GridData gridDataButton = new GridData(GridData.FILL_HORIZONTAL);
		btnDisconnect.setLayoutData(gridDataButton);
		btnDisconnect.setText("Disconnect");
		btnDisconnect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// The cast to ServerClient requires the selected element to be that
				// implementation. With an empty selection the button is disabled through
				// updateButton.
				IServerClient client = (IServerClient) ((StructuredSelection) clientsViewer.getSelection()).getFirstElement();
				MiteRelServerImpl.getInstance().dropClient((ServerClient) client);
			}
		});
		clientsViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				updateButton();
			}
		});
		// Nothing is selected yet, so this starts the button disabled.
		updateButton();
		return item;
	}

	/**
	 * Enables Disconnect only while the clients table has a first selected element.
	 * getFirstElement returns null on an empty selection.
	 */
	protected void updateButton() {
		IServerClient client = (IServerClient) ((StructuredSelection) clientsViewer.getSelection()).getFirstElement();
		btnDisconnect.setEnabled(client != null);
	}

	/**
	 * Each check box is registered with bindProperty under a preference key. Apply stays disabled
	 * until a box is toggled or Defaults is pressed.
	 */
	private TabItem createSettingsPage(TabFolder tabFolder) {
		ServerPreferences serverPreferences = Activator.getDefault().getServerPreferences();

		TabItem settingsItem = new TabItem(tabFolder, SWT.NONE);
		settingsItem.setText("Settings");
		Composite settingsComposite = new Composite(tabFolder, SWT.NONE);
		settingsComposite.setLayout(new GridLayout());
		settingsItem.setControl(settingsComposite);

		Group grpUpdates = new Group(settingsComposite, SWT.NONE);
		grpUpdates.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		grpUpdates.setText("Notifications");
		grpUpdates.setLayout(new GridLayout(2, true));
		grpUpdates.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			Button checkClientConnected = new Button(grpUpdates, SWT.CHECK);
			checkClientConnected.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkClientConnected.setText("Client Connected");
			// bindProperty then sets the selection again from getBoolean of the key, so the value
			// shown is the one stored under that key.
			checkClientConnected.setSelection(serverPreferences.isNotifyClientConnected());
			bindProperty(checkClientConnected, "client_connected");

			Button checkClientDisconnected = new Button(grpUpdates, SWT.CHECK);
			checkClientDisconnected.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkClientDisconnected.setText("Client Disconnected");
			checkClientDisconnected.setSelection(serverPreferences.isNotifyClientDisconnected());
			bindProperty(checkClientDisconnected, "client_disconnected");

			Button checkAgentStarted = new Button(grpUpdates, SWT.CHECK);
			checkAgentStarted.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkAgentStarted.setText("Agent Started");
			checkAgentStarted.setSelection(serverPreferences.isNotifyAgentStarted());
			bindProperty(checkAgentStarted, "agent_started");

			Button checkAgentCompleted = new Button(grpUpdates, SWT.CHECK);
			checkAgentCompleted.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkAgentCompleted.setText("Agent Completed");
			bindProperty(checkAgentCompleted, "agent_completed");

			Button checkPublishCompleted = new Button(grpUpdates, SWT.CHECK);
			checkPublishCompleted.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			checkPublishCompleted.setText("Publish Completed");
			bindProperty(checkPublishCompleted, "publish_completed");

		// An empty filler grabs the spare space, which pushes the Apply and Defaults row to the
		// bottom.
		new Composite(settingsComposite, SWT.NONE)
			.setLayoutData( new GridData(GridData.FILL_BOTH) );


		Composite buttonsComposite = new Composite(settingsComposite, SWT.NONE);
			// Right-aligned, with two equal-width columns, so Apply and Defaults come out the same
			// width.
			GridData buttonsData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			buttonsComposite.setLayoutData(buttonsData);
			buttonsComposite.setLayout(new GridLayout(2, true));

			btnApplyButton = new Button(buttonsComposite, SWT.PUSH);
			btnApplyButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			btnApplyButton.setText("Apply");
			btnApplyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					apply();
				}
			});

			btnDefaultButton = new Button(buttonsComposite, SWT.PUSH);
			btnDefaultButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			btnDefaultButton.setText("Defaults");
			btnDefaultButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					restoreDefaults();
				}
			});

		// Disabled at first because every box still matches the stored preferences.
		btnApplyButton.setEnabled(false);

		return settingsItem;
	}

	/**
	 * Maps each bound control to its preference key. apply and restoreDefaults treat every entry
	 * on its own, so the map's iteration order does not matter.
	 */
	private Map<Control, String> bindedControls = new HashMap<Control, String>();
	private Button btnRestart;
	private Button btnStop;
	private Button btnTerminate;
	/**
	 * Compares the event source by identity with the three button fields. A source matching none
	 * of them does nothing.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent event) {
			if (event.getSource() == btnRestart) {
				restartServer();
			} else if (event.getSource() == btnStop) {
				stopServer();
			} else if (event.getSource() == btnTerminate) {
				terminateServer();
			}
		}
	};
	private Button btnDisconnect;

	/**
	 * Records the key for apply and restoreDefaults, shows the stored value, and enables Apply on
	 * any toggle so the change can be committed.
	 */
	private void bindProperty(Button button, String propertyKey) {
		bindedControls.put(button, propertyKey);
		button.setSelection( Activator.getDefault().getServerPreferences().getBoolean(propertyKey) );
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				btnApplyButton.setEnabled(true);
			}
		});
	}

	protected void terminateServer() {
		// EXIT_OK asks the Equinox application to end normally.
		Application.getInstance().stopApp(IApplication.EXIT_OK);
	}

	/**
	 * Toggles between pause and resume. The Start or Stop caption is not changed here; the
	 * listener's serverStateChanged handler changes it.
	 */
	protected void stopServer() {
		if (!MiteRelServerImpl.getInstance().isPaused()) {
			MiteRelServerImpl.getInstance().pauseServer();
		} else {
			MiteRelServerImpl.getInstance().resumeServer();
		}
	}

	protected void restartServer() {
		// EXIT_RESTART asks the Equinox launcher to start the application again after it stops.
		Application.getInstance().stopApp(IApplication.EXIT_RESTART);
	}

	/**
	 * Disables Apply, writes every bound Button's selection under its key, then saves once after
	 * the loop.
	 */
	private void apply() {
		btnApplyButton.setEnabled(false);

		ServerPreferences serverPreferences = Activator.getDefault().getServerPreferences();
		for (Map.Entry<Control, String> entry : bindedControls.entrySet()) {
			// The map admits any Control, but only a Button carries a boolean selection to store.
			if (entry.getKey() instanceof Button) {
				Button button = (Button) entry.getKey();
				serverPreferences.setBoolean(entry.getValue(), button.getSelection());
			}
		}
		serverPreferences.save();
	}

	/**
	 * Only changes the check boxes. Nothing is stored until Apply, which is enabled here so the
	 * defaults can be committed.
	 */
	private void restoreDefaults() {
		ServerPreferences serverPreferences = Activator.getDefault().getServerPreferences();
		for (Map.Entry<Control, String> entry : bindedControls.entrySet()) {
			if (entry.getKey() instanceof Button) {
				((Button) entry.getKey()).setSelection(serverPreferences.getDefaultBoolean(entry.getValue()));
			}
		}
		btnApplyButton.setEnabled(true);
	}

	/**
	 * Needs the tab folder and items built by createDialogArea. Calling it earlier finds tabFolder
	 * still null.
	 */
	public void setActivePage(int type) {
		this.type = type;
		switch (type) {
		case INFO:
			tabFolder.setSelection(itemServer);
			break;
		case CLIENT:
			tabFolder.setSelection(itemClient);
			break;
		case SETTINGS:
			tabFolder.setSelection(itemSettings);
			break;
		}
	}

	protected void buttonPressed(int buttonId) {
		// Dialog's default handling reacts to OK and Cancel only. Without this branch, the Close
		// button would do nothing.
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// The single Close button is the default button, so pressing Enter in the dialog closes
		// it.
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
