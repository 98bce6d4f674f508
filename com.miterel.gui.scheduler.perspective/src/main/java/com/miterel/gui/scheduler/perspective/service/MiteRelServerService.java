/*
 * Keeps the list of scheduler servers this client knows, stores it as XML in the plug-in state
 * area, connects to each server over RMI and turns server callbacks into events for UI listeners.
 * The constructor loads the saved list and starts a daemon thread that pings connected servers
 * every 500 ms and retries those flagged for reconnection. A connect runs a Job that looks up the
 * RMI stub, then registers by passing the server a handshake callback that carries four exported
 * listener objects. The server invokes these on RMI threads, and each fire method posts delivery
 * to the SWT display thread. connectToServer, disconnectFromServer and checkServers synchronize on
 * the service, so a poll cycle and a connect attempt never interleave.
 */
package com.miterel.gui.scheduler.perspective.service;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.Assert;
import com.miterel.commons.utils.ListenerList;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.gui.scheduler.perspective.Activator;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IConfiguration;
import com.miterel.gui.server.core.ifaces.IConfigurationChangeListener;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.IHandshakeCallback;
import com.miterel.gui.server.core.ifaces.ILoggerListener;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.ifaces.IServerStateChangeListener;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.ITaskActivityEvent;
import com.miterel.gui.server.core.ifaces.ITaskActivityListener;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.shared.AbstractMiteRelDefinition;
import com.miterel.gui.utils.PlatformUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class MiteRelServerService implements IMiteRelServerService {
	/**
	 * Exported callback the server uses to report task activity; it forwards the event's task and
	 * its id, and the fire method moves delivery onto the display thread.
	 */
	protected final class TaskActivityListener extends UnicastRemoteObject implements ITaskActivityListener {
		private static final long serialVersionUID = 5056409131111178966L;

		protected TaskActivityListener() throws RemoteException {
			super();
		}

		public void handleTaskEvent(ITaskActivityEvent event) throws RemoteException {
			ITask task = event.getTask();
			String taskId = task.getTaskId();
			fireTaskStateChanged(task, taskId);
		}
	}

	private final class ServerStateChangeListener extends UnicastRemoteObject implements IServerStateChangeListener {
		private static final long serialVersionUID = -8848821633472083751L;

		protected ServerStateChangeListener() throws RemoteException {
			super();
		}

		/**
		 * If no known server currently has this id, findServerInfo returns null and listeners
		 * receive null.
		 */
		public void onServerStateChanged(IMiteRelServer server, String serverId) throws RemoteException {
			ServerInfo info = findServerInfo(serverId);
			fireServerStatInfoChanged(info);
		}
	}

	private final class LogChangeListener extends UnicastRemoteObject implements ILoggerListener {
		private static final long serialVersionUID = 2044427075794889827L;

		public LogChangeListener() throws RemoteException {
			super();
		}

		public void onLogChanged(IMiteRelServer server, String serverId) throws RemoteException {
			ServerInfo info = findServerInfo(serverId);
			Assert.isNotNull(info, "Server not found: " + serverId);

			fireLogChanged(info);
		}

		/**
		 * The remote message is copied into a local LogMessage bound to its ServerInfo. It is
		 * added to the server's own list and to the shared list before listeners are told.
		 */
		public void onAppendMessage(IMiteRelServer server, String serverId, ILoggerMessage message)
				throws RemoteException {
			ServerInfo info = findServerInfo(serverId);
			Assert.isNotNull(info, "Server not found: " + serverId);
			LogMessage logMessage = new LogMessage(info, message.getDate(), message.getType(), message.getMessage());
			info.messages.add(logMessage);
			allMessages.add(logMessage);
			fireLogChanged(info);
		}

		public void onRemoveMessage(IMiteRelServer server, String serverId, ILoggerMessage message)
				throws RemoteException {
		}
	}

	/**
	 * The server id is read once, with a remote getID call at construction. Each later lookup uses
	 * that stored id, so once the entry's id has been cleared on disconnect, listeners receive
	 * null.
	 */
	private final class ConfigurationChangeListener extends UnicastRemoteObject implements IConfigurationChangeListener {
		private static final long serialVersionUID = -637910858478423356L;

		private String serverId;

		public ConfigurationChangeListener(IMiteRelServer server) throws RemoteException {
			this.serverId = server.getID();
		}

		public void configurationChanged(final IConfiguration configuration) throws RemoteException {
			// fireServerConfigurationChanged posts its own runnable, so listeners run one
			// display-loop turn after this one.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					ServerInfo info = findServerInfo(serverId);
					fireServerConfigurationChanged(info);
				}
			});
		}
	}

	/**
	 * Passed to the server in handShake. The server pulls the four listeners from it, stores its
	 * client id through setServerClientId, and calls bye, which reaches unregisterServer.
	 */
	private final class HandShakeCallback extends UnicastRemoteObject implements IHandshakeCallback {

		private static final long serialVersionUID = -1191878950070189576L;

		private IConfigurationChangeListener configurationListener;

		private ILoggerListener loggerListener;

		private ServerInfo serverInfo;

		private IServerStateChangeListener serverStateChangeListener;

		private ITaskActivityListener taskActivityListener;

		public HandShakeCallback(ServerInfo serverInfo, IConfigurationChangeListener configurationListener,
				ILoggerListener loggerListener, IServerStateChangeListener serverStateChangeListener,
				ITaskActivityListener taskActivityListener) throws RemoteException {
			this.configurationListener = configurationListener;
			this.loggerListener = loggerListener;
			this.serverInfo = serverInfo;
			this.serverStateChangeListener = serverStateChangeListener;
			this.taskActivityListener = taskActivityListener;
			this.serverInfo = serverInfo;
		}

		@Override
		public void hi() throws RemoteException {
			// this method is intentionally empty
		}

		@Override
		public String getClientName() throws RemoteException {
			// Reads the service field at call time, so a later setClientName changes what the
			// server sees on later calls.
			return clientName;
		}

		@Override
		public IConfigurationChangeListener getConfigurationListener() throws RemoteException {
			return configurationListener;
		}

		@Override
		public ILoggerListener getLoggerListener() {
			return loggerListener;
		}

		@Override
		public IServerStateChangeListener getServerStateChangeListener() throws RemoteException {
			return serverStateChangeListener;
		}

		@Override
		public void bye() throws RemoteException {
			unregisterServer(serverInfo);
		}

		@Override
		public ITaskActivityListener getTaskActivityListener() {
			return taskActivityListener;
		}

		@Override
		public String getClientAddress() throws RemoteException {
			try {
				// Resolves the local host each time it is called.
				return InetAddress.getLocalHost().getHostAddress();
			} catch (UnknownHostException e) {
				// this Should not happen
				return "<Unknown>";
			}
		}

		@Override
		public void setServerClientId(String serverClientId) {
			// disconnectFromServer later passes this id to bye so the server can tell which client
			// is leaving.
			serverInfo.serverClientId = serverClientId;
		}
	}

	private static final Log log = LogFactory.getLog(MiteRelServerService.class);

	/**
	 * The file is resolved inside the plug-in state location by getServerListFile.
	 */
	private static final String CONFIGURATION_FILE = "servers.xml";
	private static final String TAG_ADDRESS = "address";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_NAME = "name";
	/**
	 * Used both as the root tag and as the tag of each server child.
	 */
	private static final String TAG_SERVER_INFO = "ServerInfo";

	// copy-on-write: the keep-alive poller iterates the list while the UI thread adds and removes servers
	private List<ServerInfo> servers = new CopyOnWriteArrayList<ServerInfo>();

	private ListenerList<IServerServiceListener> listeners = new ListenerList<IServerServiceListener>(
			IServerServiceListener.class);

	/**
	 * These three are changed only by fireItemSelectedInView.
	 */
	private ServerInfo selectedServer;
	private IGroup selectedGroup;
	private ITask selectedTask;

	/**
	 * True only for the "ws4ent" edition. It turns off the single-server shortcut in
	 * getSelectedServer.
	 */
	private boolean ent;

	private String clientName = "Client";

	// copy-on-write: RMI and poller threads append while the log view reads
	private List<LogMessage> allMessages = new CopyOnWriteArrayList<LogMessage>();

	/**
	 * The saved list is loaded before the poller starts, so the first poll already sees the
	 * restored servers. The thread is a daemon, so it does not keep the JVM running, and its loop
	 * ends only when it is interrupted.
	 */
	public MiteRelServerService() {
		loadState();
		ent = StringUtils.equals(MiscUtils.getMiteRelEdition(), "ws4ent");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					for (;;) {
						checkServers();
						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
					// stop polling when interrupted
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * needReconnect is set first and is not cleared on failure. A failed attempt therefore leaves
	 * the entry for checkServers to retry.
	 */
	@Override
	public synchronized boolean connectToServer(ServerInfo info) {
		info.setNeedReconnect(true);
		IMiteRelServer srv = null;
		try {
			String address = "rmi://" + info.getAddress() + "/" + "ws4_server";
			srv = (IMiteRelServer) Naming.lookup(address);
			info.setStatus(ServerInfo.STATUS_CONNECTED);
			info.setReconnectCount(0);
			info.setSrv(srv);
			info.setNeedReconnect(false);
			// The remote id becomes the key that findServerInfo uses to match later callbacks to
			// this entry.
			info.setServerId(info.getSrv().getID());
			info.setStarted(srv.getStartDate());
			info.setHostName(srv.getHostName());
			fireConnectedToServer(info);
			fireServerStatInfoChanged(info);
			logSystemMessage(ILoggerMessage.INFO,
					MessageFormat.format("Connected to server: {0} [{1}]", info.getName(), getServerAddress(info)));
			return true;
		} catch (Throwable e) {
			info.setStatus(ServerInfo.STATUS_DISCONNECTED);
			logSystemMessage(ILoggerMessage.ERROR,
					MessageFormat.format("Failed to connect to server: {0} [{1}]", info.getName(), getServerAddress(info)));
			info.setSrv(null);
			fireFailedToConnect(info);
		}
		return false;
	}

	/**
	 * The local state is cleared even when bye fails remotely. needReconnect is reset so the
	 * poller does not reconnect, and the method returns true in every case.
	 */
	@Override
	public synchronized boolean disconnectFromServer(ServerInfo info) {
		if (info.isConnected()) {
			try {
				info.getSrv().bye(info.serverClientId);
			} catch (Throwable e) {
				e.printStackTrace();
				log.error("Failed to disconnect from server: " + info.getAddress());
			}
		}
		info.setSrv(null);
		info.setNeedReconnect(false);
		info.setServerId(null);
		info.setStarted(null);
		info.setStatus(ServerInfo.STATUS_DISCONNECTED);
		fireDisconnectedFromServer(info);
		fireServerStatInfoChanged(info);
		return true;
	}

	private String getServerAddress(ServerInfo info) {
		return info.getAddress();
	}

	/**
	 * The list is cleared only after the XML has been parsed, so a read error keeps the current
	 * entries. If the list is still empty and the product id is "ws4pro" or "ws4ent" (ignoring
	 * case), a localhost entry is added and saved. Listeners are always notified with null.
	 */
	private void loadState() {
		File configFile = getServerListFile();
		log.debug("Restore server info list from: " + configFile.getAbsolutePath());
		if (configFile != null && configFile.exists()) {
			IMemento memento = null;
			try {
				InputStream in = new FileInputStream(configFile);
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "utf-8"));
				memento = XMLMemento.createReadRoot(r);
				this.servers.clear();
				restoreServerInfo(servers, memento);

				r.close();
			} catch (IOException e) {
				MessageDialog.openError(PlatformUtils.getActiveShell(),
						SchedulerMessages.ProblemRestoringWorkingSetState_title,
						SchedulerMessages.ProblemRestoringWorkingSetState_message);
			} catch (WorkbenchException e) {
				ErrorDialog.openError(PlatformUtils.getActiveShell(),
						SchedulerMessages.ProblemRestoringWorkingSetState_title,
						SchedulerMessages.ProblemRestoringWorkingSetState_message, e.getStatus());
			}
		}
		if (servers.isEmpty()) {
			String productId = AbstractMiteRelDefinition.getMiteRelProduct().getProductId();
			if (productId.equalsIgnoreCase("ws4pro") || productId.equalsIgnoreCase("ws4ent")) {
				addDefaultServer();
			}
		}
		fireServerConfigurationChanged(null);
	}

	/**
	 * Appends and saves but neither connects nor notifies. loadState's final notification covers
	 * the call made from there.
	 */
	@Override
	public void addDefaultServer() {
		ServerInfo info = new ServerInfo();
		info.setAddress("localhost");
		info.setName("localhost");
		servers.add(info);
		saveState();
	}

	/**
	 * Builds one ServerInfo for each ServerInfo child from its attributes. An absent attribute
	 * comes back as null from IMemento.getString. Restored entries carry no connection state.
	 */
	private void restoreServerInfo(List<ServerInfo> list, IMemento memento) {
		IMemento[] children = memento.getChildren(TAG_SERVER_INFO);
		for (IMemento element : children) {
			ServerInfo info = new ServerInfo();
			info.setAddress(element.getString(TAG_ADDRESS));
			info.setName(element.getString(TAG_NAME));
			info.setDescription(element.getString(TAG_DESCRIPTION));
			list.add(info);
		}
	}

	/**
	 * Rewrites the whole file from a snapshot of the list. On an IOException the file is deleted,
	 * so the next loadState finds no file and may add localhost again.
	 */
	private void saveState() {
		File file = getServerListFile();
		if (file == null) {
			return;
		}
		log.debug("Save server info list to: " + file.getAbsolutePath());
		OutputStream fos;
		try {
			XMLMemento memento = XMLMemento.createWriteRoot(TAG_SERVER_INFO);

			ServerInfo[] infos = getServers();
			for (ServerInfo info : infos) {
				saveServerInfo(info, memento);
			}

			fos = new FileOutputStream(file);
			Writer w = new OutputStreamWriter(fos, "utf-8");
			memento.save(w);
			w.close();
		} catch (IOException e) {
			file.delete();
			MessageDialog.openError(null, SchedulerMessages.ProblemSavingWorkingSetState_title,
					SchedulerMessages.ProblemSavingWorkingSetState_message);
		}
	}

	private void saveServerInfo(ServerInfo info, XMLMemento memento) {
		IMemento child = memento.createChild(TAG_SERVER_INFO);
		child.putString(TAG_ADDRESS, getServerAddress(info));
		child.putString(TAG_NAME, info.getName());
		child.putString(TAG_DESCRIPTION, info.getDescription());
	}

	/**
	 * Needs the plug-in Activator to be running, since it reads its state location.
	 */
	private File getServerListFile() {
		return Activator.getDefault().getStateLocation().append(CONFIGURATION_FILE).toFile();
	}

	@Override
	public ServerInfo[] getServers() {
		return ArrayHelper.toArray(servers, ServerInfo.class);
	}

	/**
	 * Returns the backing list itself. Changes made through it skip saveState and listener events.
	 */
	@Override
	public List<ServerInfo> getServersLive() {
		return servers;
	}

	/**
	 * Saves and notifies before connecting. The connect returns at once because it runs as a Job.
	 * An address already in the list is added again as a separate entry.
	 */
	@Override
	public void addServer(String name, String address) {
		ServerInfo info = new ServerInfo();
		info.setAddress(address);
		info.setName(name);
		servers.add(info);
		saveState();
		fireServerConfigurationChanged(null);
		connect(info);
		log.debug("Added server: " + name + "[" + address + "]");
	}

	/**
	 * The finally block removes, saves and notifies even when disconnecting throws.
	 */
	@Override
	public void removeServer(ServerInfo info) {
		try {
			if (info.isConnected()) {
				disconnect(info);
			}
		} finally {
			servers.remove(info);
			saveState();
			fireServerConfigurationChanged(null);
		}
	}

	/**
	 * Resets the retry count so a new connect gets a full set of poller retries. setUser(true)
	 * shows the job's progress to the user.
	 */
	@Override
	public void connect(final ServerInfo serverInfo) {
		serverInfo.setReconnectCount(0);
		Job job = new Job("Server") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Connecting to server...", IProgressMonitor.UNKNOWN);
				try {
					if (connectToServer(serverInfo)) {
						registerServer(serverInfo);
					}
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Logs only when currently connected, but always runs disconnectFromServer so the local state
	 * is reset.
	 */
	@Override
	public void disconnect(ServerInfo info) {
		if (info.isConnected()) {
			logSystemMessage(ILoggerMessage.INFO, MessageFormat.format("Disconnected from server: {0} at {1}", info.getName(), getServerAddress(info)));
		}
		disconnectFromServer(info);
	}

	/**
	 * Requires info.getSrv() to be non-null, as after a successful connectToServer. Each call
	 * exports a fresh set of listeners. A RemoteException is only printed.
	 */
	@Override
	public void registerServer(ServerInfo info) {
		try {
			ConfigurationChangeListener configurationListener = new ConfigurationChangeListener(info.getSrv());
			LogChangeListener logChangeListener = new LogChangeListener();
			IServerStateChangeListener serverStateChangeListener = new ServerStateChangeListener();

			ITaskActivityListener taskActivityListener = new TaskActivityListener();
			IHandshakeCallback callback = new HandShakeCallback(info, configurationListener, logChangeListener,
					serverStateChangeListener, taskActivityListener);
			info.getSrv().handShake(callback);
		} catch (RemoteException e) {
			failedToExecuteServerMethod(e, info.getSrv());
		}
	}

	/**
	 * Only writes a log entry; it changes no connection state.
	 */
	@Override
	public void unregisterServer(ServerInfo info) {
		if (info.isConnected()) {
			logSystemMessage(ILoggerMessage.INFO,
					MessageFormat.format("Server gracefully terminated: {0} at {1}", info.getName(), getServerAddress(info)));
		}
	}

	protected ServerInfo findServerInfo(IMiteRelServer server) throws RemoteException {
		return findServerInfo(server.getID());
	}

	/**
	 * Linear scan by server id. serverId must not be null, since equals is called on it. Entries
	 * whose id was cleared never match, and null is returned when nothing matches.
	 */
	protected ServerInfo findServerInfo(String serverId) {
		for (ServerInfo info : servers) {
			if (serverId.equals(info.getServerId())) {
				return info;
			}
		}
		return null;
	}

	@Override
	public void addServerListener(IServerServiceListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeServerListener(IServerServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Each listener has its own try/catch, so one throwing listener does not stop the others.
	 */
	@Override
	public void fireServerConfigurationChanged(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onServerConfigurationChanged(MiteRelServerService.this, serverInfo);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	private void fireConnectedToServer(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onConnectedToServer(serverInfo);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	private void fireDisconnectedFromServer(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onDisconnectedFromServer(serverInfo);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	private void fireFailedToConnect(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onFailedToConnect(serverInfo);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	private void fireServerStatInfoChanged(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onServerStatInfoChanged(MiteRelServerService.this, serverInfo);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	private void fireTaskStateChanged(final ITask task, final String taskId) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onTaskStateChanged(task, taskId);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	/**
	 * Unlike the other fire methods, this catches Exception only, so an Error from a listener ends
	 * the loop.
	 */
	private void fireLogChanged(final ServerInfo serverInfo) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onLogChanged(serverInfo);
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}

	@Override
	public void failedToExecuteServerMethod(RemoteException e, ServerInfo info) {
		e.printStackTrace();
	}

	@Override
	public void failedToExecuteServerMethod(RemoteException e, IMiteRelServer srv) {
		e.printStackTrace();
	}

	/**
	 * With exactly one server and no "ws4ent" edition, that server is returned whatever was
	 * selected. Otherwise this is the last selection, which may be null.
	 */
	@Override
	public ServerInfo getSelectedServer() {
		if (servers.size() == 1 && !ent) {
			return servers.get(0);
		}
		return selectedServer;
	}

	@Override
	public IGroup getSelectedGroup() {
		return selectedGroup;
	}

	/**
	 * Connected servers are pinged. A stub that is null but flagged is retried. Iteration works on
	 * a copy-on-write snapshot, so servers added mid-cycle are checked on the next cycle.
	 */
	private synchronized void checkServers() {
		for (ServerInfo info : servers) {
			if (info.getSrv() != null) {
				try {
					// Any Throwable here counts as a lost connection.
					info.getSrv().amILive();
				} catch (Throwable e) {
					info.setSrv(null);
					info.setServerId(null);
					info.setStarted(null);
					unregisterServer(info);
					fireDisconnectedFromServer(info);
					logSystemMessage(
							ILoggerMessage.ERROR,
							MessageFormat.format("Connection to server: {0} [{1}] was lost, reconnect ...", info.getName(),
									getServerAddress(info)));
					info.setNeedReconnect(true);
					info.setStatus(ServerInfo.STATUS_RECONNECTING);
					// Starting at 1 gives three retries: counts 1 to 2, then 2 to 3, and on the
					// third failure (count 3) the entry is set to disconnected.
					info.setReconnectCount(1);
					fireServerStatInfoChanged(info);
				}
			} else if (info.isNeedReconnect()) {
				// After a failed connect() job the count is 0, so the poller makes four attempts
				// (0 to 1, 1 to 2, 2 to 3, then gives up at 3). Each failure also fires
				// onFailedToConnect.
				if (!connectToServer(info)) {
					int count = info.getReconnectCount();
					if (count >= 3) {
						info.setStatus(ServerInfo.STATUS_DISCONNECTED);
						info.setNeedReconnect(false);
						info.setReconnectCount(0);
						fireServerStatInfoChanged(info);
					}
					info.setReconnectCount(count + 1);
				} else {
					// A successful reconnect needs a new handshake, so the server again gets fresh
					// listener objects.
					registerServer(info);
				}
			}
		}
	}

	@Override
	public String getClientName() {
		return clientName;
	}

	@Override
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	/**
	 * Runs on the caller's thread, not posted. A listener exception here stops the remaining
	 * listeners. Server, group and task are compared by identity and fire only when they change,
	 * in that order, then onObjectSelected always fires.
	 */
	@Override
	public void fireItemSelectedInView(Object element, Object view) {
		ServerInfo server = getServer(element);

		if (selectedServer != server) {
			selectedServer = server;
			for (IServerServiceListener l : listeners.getListeners()) {
				l.onServerSelected(selectedServer, view);
			}
		}

		IGroup group = getGroup(element);
		if (selectedGroup != group) {
			selectedGroup = group;
			for (IServerServiceListener l : listeners.getListeners()) {
				l.onGroupSelected(selectedGroup, view);
			}
		}

		// Any element that is not an ITask clears the task selection, which fires onTaskSelected
		// with null if a task was selected before.
		ITask task = (element instanceof ITask ? (ITask) element : null);
		if (selectedTask != task) {
			selectedTask = task;
			for (IServerServiceListener l : listeners.getListeners()) {
				l.onTaskSelected(selectedTask, view);
			}
		}
		for (IServerServiceListener l : listeners.getListeners()) {
			l.onObjectSelected(element, view);
		}
	}

	/**
	 * An IGroup maps to itself and an IGroupItem to its parent, found by a remote call. Anything
	 * else, or a remote failure, gives null.
	 */
	private IGroup getGroup(Object element) {
		if (element instanceof IGroup) {
			return (IGroup) element;
		} else if (element instanceof IGroupItem) {
			IGroupItem groupItem = (IGroupItem) element;
			try {
				return groupItem.getParent();
			} catch (RemoteException e) {
				failedToExecuteServerMethod(e, selectedServer);
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * An IGroupItem's owning server is matched to a local entry by its id. Elements of other
	 * types, or a remote failure, give null.
	 */
	private ServerInfo getServer(Object element) {
		if (element instanceof ServerInfo) {
			return (ServerInfo) element;
		} else if (element instanceof IGroupItem) {
			IMiteRelServer server = null;
			try {
				server = ((IGroupItem) element).getOwner();
				return findServerInfo(server);
			} catch (RemoteException e) {
				failedToExecuteServerMethod(e, server);
				return null;
			}
		} else {
			return null;
		}
	}

	@Override
	public List<LogMessage> getAllMessages() {
		// Returns the live shared list that the RMI and poller threads keep appending to.
		return allMessages;
	}

	/**
	 * A null server marks a client-side message. It goes only into the shared list, and listeners
	 * get onLogChanged(null).
	 */
	public void logSystemMessage(int type, String message) {
		LogMessage m = new LogMessage(null, new Date(), type, message);
		allMessages.add(m);
		fireLogChanged(null);
	}

	/**
	 * Same delivery pattern as the other fire methods: posted to the display thread, with each
	 * listener isolated.
	 */
	@Override
	public void fireTaskNameChanged(final IAgentTask task, final String taskId, final String newName) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				for (IServerServiceListener l : listeners.getListeners()) {
					try {
						l.onTaskNameChanged(task, taskId, newName);
					} catch (Throwable e) {
						e.printStackTrace();
						log.error(e.getLocalizedMessage(), e);
					}
				}

			}
		});
	}
}
