/*
 * Central server object that keeps the scheduler configuration, tracks connected GUI clients and
 * the agent processes launched for them, and relays agent lifecycle events to listeners, the
 * server log and, when present, an XML-RPC push server. A client joins through handShake, which
 * registers its listeners and a ServerClient entry in the shared clients map. A watcher thread
 * pings realtime clients and drops any that fail. runClient starts an agent process and records an
 * AgentClient under its ServerClient; the agent then calls back through registerClientCallback,
 * loadProject and the fireAgent* methods, keyed by server client id and agent client id.
 * configurationImp stays null until loadConfiguration runs, so methods that read it depend on that
 * call coming first.
 */
package com.miterel.gui.server.core.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.ListenerList;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.commons.utils.sync.SyncEvent;
import com.miterel.gui.server.Activator;
import com.miterel.gui.server.Application;
import com.miterel.gui.server.ServerSerialization;
import com.miterel.gui.server.core.IServerClient;
import com.miterel.gui.server.core.IServerClientChangeListener;
import com.miterel.gui.server.core.ServerClient;
import com.miterel.gui.server.core.ServerClientAdapter;
import com.miterel.gui.server.core.ifaces.IAgentClient;
import com.miterel.gui.server.core.ifaces.IAgentParamProvider;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IConfigurationChangeListener;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IHandshakeCallback;
import com.miterel.gui.server.core.ifaces.ILoggerListener;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.ifaces.IObjectFactory;
import com.miterel.gui.server.core.ifaces.IPublisher;
import com.miterel.gui.server.core.ifaces.IServerStateChangeListener;
import com.miterel.gui.server.core.ifaces.ITask;
import com.miterel.gui.server.core.ifaces.ITaskActivityListener;
import com.miterel.gui.server.core.ifaces.ITrueObject;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;
import com.miterel.gui.server.xmlrpc.ProjectInfo;
import com.miterel.gui.server.xmlrpc.WSXMLRpcServer;
import com.miterel.gui.server.xmlrpc.messages.AgentMessage;
import com.miterel.gui.server.xmlrpc.messages.DataReadyMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IPath;

/**
 * The constructor does not set the static instance; setInstance must be called for getInstance to
 * return this object.
 */
public class MiteRelServerImpl extends ZUnicastRemoteObject implements IMiteRelServer {

	private static Logger log = Logger.getLogger(MiteRelServerImpl.class);
	private static final long serialVersionUID = -5374865246557624223L;
	/**
	 * Resolved under the plugin's state location by getConfigurationLocation.
	 */
	private static final String CONFIGURATION_FILE = "server_configuration.xml";
	/**
	 * getServerClient maps this key, in any letter case, to selfClient. selfClient is never put in
	 * the clients map, so it is not counted by getConnectedClients and is not dropped by stop.
	 */
	private static final String SERVER_SELF = "server_self";

	/**
	 * Guards init so log4j is set up at most once per class load.
	 */
	private static boolean initialized;
	private static MiteRelServerImpl instance;

	/**
	 * Shared by every instance; generateId increments before reading, so the first id is "1".
	 */
	private static AtomicLong idGenerator = new AtomicLong();
	private ConfigurationImp configurationImp;
	private TaskManagerImp taskManager;
	private ObjectFactoryImp objectFactory;
	private LoggerImp logger;

	/**
	 * Static registry from numeric id to remote object, filled by genIdAndRegister and registerId
	 * and read by getTrueObject to map an ITrueObject back to its registered object.
	 */
	private static Map<Long, ZUnicastRemoteObject> id2obj = new HashMap<Long, ZUnicastRemoteObject>();
	private String serverId;
	private ListenerList<ILoggerListener> logChangeListeners = new ListenerList<ILoggerListener>(
			ILoggerListener.class);
	private ListenerList<IConfigurationChangeListener> configurationChangeListeners = new ListenerList<IConfigurationChangeListener>(
			IConfigurationChangeListener.class);
	private ListenerList<IServerStateChangeListener> serverStateChangeListeners = new ListenerList<IServerStateChangeListener>(
			IServerStateChangeListener.class);

	/**
	 * Keyed by ServerClient.getId(); handShake produces keys of the form "client_7".
	 */
	private Map<String, ServerClient> clients = Maps.newHashMap();
	private ListenerList<IServerClientChangeListener> serverClientListeners = new ListenerList<IServerClientChangeListener>(
			IServerClientChangeListener.class);
	private Date startDate;
	/**
	 * Raised by fireAgentStarted and lowered by fireAgentExecutionStopped, so it counts agents
	 * between those two events.
	 */
	private int runningAgents = 0;

	private WSXMLRpcServer wsxmlRpcServer;
	/**
	 * Starts true so that the first start call is accepted.
	 */
	private boolean stopped = true;
	/**
	 * While true, runClient and runFakeClient return without launching anything.
	 */
	private boolean paused = false;
	private String version;

	private String build;

	private Date buildDate;

	/**
	 * Owner of agents the server runs for its own scheduled tasks; it is reached only through the
	 * SERVER_SELF key.
	 */
	private ServerClient selfClient = new ServerClient(SERVER_SELF, "self_server", "localhost");

	/**
	 * Builds the task manager, object factory and logger with this server as owner; configuration
	 * is not loaded here.
	 */
	public MiteRelServerImpl() throws RemoteException {
		super();
		taskManager = new TaskManagerImp(this);
		objectFactory = new ObjectFactoryImp(this);
		logger = new LoggerImp(this);
	}

	/**
	 * Returns the configuration file inside the bundle's state location, or null when the bundle
	 * reports no state location.
	 */
	private File getConfigurationLocation() {
		IPath location = Activator.getDefault().getStateLocation();
		if (location == null) {
			return null;
		}
		return location.append(CONFIGURATION_FILE).toFile();
	}

	/**
	 * Reads version data first, then loads the saved configuration if the file exists, otherwise
	 * builds a default one with a single "Scheduler" root group.
	 */
	public void loadConfiguration() {
		Properties properties = new Properties();
		try {
			properties.load(Application.class.getResourceAsStream("version.txt"));
			version = properties.getProperty("version");
			build = properties.getProperty("build");
			// The "date" property is read as milliseconds since the epoch.
			buildDate = new Date(Long.parseLong(properties.getProperty("date")));
		} catch (IOException e) {
			// buildDate is not assigned on this path, so it keeps its previous value, null on the
			// first load.
			version = "<Unknown>";
			build = "<Unknown>";
		}

		File file = getConfigurationLocation();
		if (file.exists()) {
			log.debug("Load configuration from: " + file);
			try {
				ServerSerialization helper = new ServerSerialization();
				configurationImp = helper.loadConfiguration(file);
				configurationImp.setServer(this);
				// Return here so the default configuration below is not built over the loaded one.
				return;
			} catch (Throwable error) {
				log.fatal(MessageFormat.format("Can not read configuration file:" + " ''{0}''", file.getAbsoluteFile()), error);
			}
		}
		// Reached when no file exists or when reading it failed; a failed read is logged as fatal
		// and then replaced by the default.
		try {
			configurationImp = new ConfigurationImp();
			configurationImp.setServer(this);
			GroupImp lRootGroup = new GroupImp("Scheduler");
			lRootGroup.setType(IGroup.GT_SCHEDULER);
			lRootGroup.setConfiguration(configurationImp);
			lRootGroup.setOwner(this);
			configurationImp.setRootGroups(new IGroup[] { lRootGroup });
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Listeners hear of the change only after the file is written; a failure is logged and no
	 * event is fired.
	 */
	public synchronized void saveConfiguration() {
		File file = getConfigurationLocation();
		try {
			log.debug("Save configuration to: " + file);
			ServerSerialization helper = new ServerSerialization();
			helper.saveConfiguration(configurationImp, file.getAbsoluteFile());
			fireConfigurationChanged();
		} catch (Throwable error) {
			log.fatal(MessageFormat.format("Can not save confguration file:" + " ''{0}'', \nCause: ", file), error);
		}
	}

	public ConfigurationImp getConfiguration() {
		return this.configurationImp;
	}

	public String getServerInfo() {
		return "MiteRel Server";
	}

	public void addLoggerChangeListener(ILoggerListener listener) throws RemoteException {
		logChangeListeners.add(listener);
	}

	public void removeLoggerChangeListener(ILoggerListener listener) throws RemoteException {
		logChangeListeners.remove(listener);
	}

	public String getName() throws RemoteException {
		return "localhost";
	}

	/**
	 * Falls back to "<Unknown>" when the local host cannot be resolved; getHostName does the same.
	 */
	public String getHostAddress() throws RemoteException {
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			return "<Unknown>";
		}
	}

	public String getHostName() throws RemoteException {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return "<Unknown>";
		}
	}

	/**
	 * Refuses a second start while running. serverId joins the local host's text form with the
	 * current time in milliseconds, so each start produces a new id.
	 */
	public synchronized void start() throws Exception {
		if (!stopped) {
			throw new IllegalStateException("Server already running!");
		}
		startDate = new Date();
		serverId = InetAddress.getLocalHost().toString() + Long.toString(System.currentTimeMillis());

		// The XML-RPC server is created only for this edition; otherwise wsxmlRpcServer stays null
		// and the fireAgent* methods and fireDataReady push nothing.
		if (StringUtils.equalsIgnoreCase(MiscUtils.getMiteRelEdition(), "ws4ent")) {
			wsxmlRpcServer = new WSXMLRpcServer(6767);
			wsxmlRpcServer.start();
		}
		runWatcherDaemon();
		taskManager.scheduleTasks();
		// stopped is cleared only after every earlier step has returned without throwing.
		stopped = false;
	}

	/**
	 * Does nothing when already stopped. Stops the RPC server, then drops and disposes each
	 * registered client.
	 */
	public synchronized void stop() {
		if (stopped) {
			return;
		}
		if (wsxmlRpcServer != null) {
			wsxmlRpcServer.stop();
		}
		// iterate over a copy, dropping a client removes it from the map
		for (ServerClient client : ArrayHelper.toArray(clients.values(), ServerClient.class)) {
			dropClient(client);
			client.dispose();
		}
		stopped = true;
	}

	/**
	 * Starts a daemon thread, so it does not keep the JVM alive. Every 500 ms it pings each
	 * realtime client with hi() and drops any client whose call throws RemoteException. It ends
	 * only when interrupted.
	 */
	private void runWatcherDaemon() {
		Thread thread = new Thread(new Runnable() {

			public void run() {
				try {
					for (;;) {
						Thread.sleep(500);
						// Iterates over an array copy because dropClient removes entries from the
						// clients map.
						for (ServerClient client : ArrayHelper.toArray(clients.values(), ServerClient.class)) {

							if (client.isRealtime()) {
								try {
									client.getCallback().hi();
								} catch (RemoteException e) {
									dropClient(client);
								}
							}

						}
					}
				} catch (InterruptedException e) {
					// Stop the thread
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Logs to log4j and to the server's own logger, whose listeners may be other clients. For
	 * realtime clients it detaches the four listeners that handShake attached, then unregisters
	 * the client.
	 */
	public synchronized void dropClient(ServerClient client) {

		log.info("Connection to client: " + client + " was broken, dropping the client...");
		logger.error("Connection to '" + client.getName() + "' at: " + client.getAddress()
				+ " was broken, disconnecting the client.");
		if (client.isRealtime()) {
			configurationChangeListeners.remove(client.getConfigurationListener());
			logChangeListeners.remove(client.getLoggerListener());
			serverStateChangeListeners.remove(client.getStateChangeListener());

			try {
				taskManager.removeTaskActivityListener(client.getTaskActivityListener());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		// Removal from the map and the clientRemoved and state events happen in unregisterClient
		// under the clients lock.
		unregisterClient(client);
	}

	public TaskManagerImp getTaskManager() {
		return taskManager;
	}

	/**
	 * Asks every running agent to stop, then ends the JVM with status 0; sendTerminateCommand does
	 * the same.
	 */
	public void sendShutdownCommand() throws RemoteException {
		sendStopToAllRunningAgents();
		System.exit(0);
	}

	public void sendTerminateCommand() throws RemoteException {
		sendStopToAllRunningAgents();
		System.exit(0);
	}

	/**
	 * The new id is one more than the largest key already present, or 1 when the registry is
	 * empty; keys {1, 2, 5} give 6. Keys added through registerId count toward the maximum.
	 */
	public static Long genIdAndRegister(ZUnicastRemoteObject obj) {
		long id = (id2obj.size() == 0) ? 1 : (Collections.max(id2obj.keySet()) + 1);
		id2obj.put(id, obj);
		return id;
	}

	/**
	 * Returns null for null input, and obj itself when cls is obj's class or a subclass of it.
	 * Otherwise looks up obj.getId() in the registry and returns null when the id is absent or
	 * getId throws.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getTrueObject(Class<T> cls, ITrueObject obj) {
		if (obj == null) {
			return null;
		}
		if (obj.getClass().isAssignableFrom(cls)) {
			return (T) obj;
		}
		try {
			// The cast is unchecked, so an entry of another type fails only where the caller uses
			// the result.
			return (T) id2obj.get(obj.getId());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overwrites any object already registered under the same id.
	 */
	public static void registerId(Long id, ZUnicastRemoteObject trueObject) {
		id2obj.put(id, trueObject);
	}

	public static void init() {
		if (initialized) {
			return;
		}

		MiscUtils.initLog4J(Activator.class, "server.logging.txt");
		initialized = true;
	}

	public static void done() {

	}

	public String getID() {
		return this.serverId;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Joins version and build with a dot: version "2.1" and build "45" give "2.1.45".
	 */
	public String getVersion() {
		return this.version + "." + build;
	}

	public Date getBuildDate() {
		return buildDate;
	}

	/**
	 * Creates a ServerClient with a fresh "client_" id and attaches the callback's four listeners
	 * to this server and the task manager. It registers the client, which fires clientAdded and a
	 * state change, and returns the id to the client through its callback. It logs the connection
	 * and fires a second state change.
	 */
	public void handShake(IHandshakeCallback callback) throws RemoteException {
		IConfigurationChangeListener configurationListener = callback.getConfigurationListener();
		ILoggerListener loggerListener = callback.getLoggerListener();
		IServerStateChangeListener serverStateChangeListener = callback.getServerStateChangeListener();

		ITaskActivityListener taskActivityListener = callback.getTaskActivityListener();
		ServerClient client = new ServerClient("client_" + generateId(), callback.getClientName(), callback
				.getClientAddress());
		client.setConfigurationListener(configurationListener);
		client.setStateChangeListener(serverStateChangeListener);
		client.setLoggerListener(loggerListener);
		client.setTaskActivityListener(taskActivityListener);
		addConfigurationChangeListener(configurationListener);
		addLoggerChangeListener(loggerListener);
		addServerStateChangeListener(serverStateChangeListener);
		addTaskActivityListener(taskActivityListener);
		client.setCallback(callback);
		registerClient(client);
		if (callback != null) {
			callback.setServerClientId(client.getId());
		}
		logger.log(MessageFormat.format("Client connected: {0}, from: {1}", callback.getClientName(), callback
				.getClientAddress()));
		fireServerStateChanged();
	}

	/**
	 * An unknown client id is ignored.
	 */
	public void bye(String clientId) throws RemoteException {
		ServerClient client = clients.get(clientId);
		if (client != null) {
			dropClient(client);
		}
	}

	private void addTaskActivityListener(ITaskActivityListener listener) throws RemoteException {
		taskManager.addTaskActivityListener(listener);
	}

	// Configuration change event

	public synchronized void addConfigurationChangeListener(IConfigurationChangeListener listener) {
		configurationChangeListeners.add(listener);
	}

	public synchronized void removeConfigurationChangeListener(IConfigurationChangeListener listener) {
		configurationChangeListeners.remove((listener));
	}

	// Server client events

	public void addServerClientChangeListener(IServerClientChangeListener listener) {
		serverClientListeners.add(listener);
	}

	public void removeServerClientChangeListener(IServerClientChangeListener listener) {
		serverClientListeners.remove(listener);
	}

	// Server state change event

	public void addServerStateChangeListener(IServerStateChangeListener listener) {
		serverStateChangeListeners.add(listener);
	}

	public void removeServerStateChangeListener(IServerStateChangeListener listener) {
		serverStateChangeListeners.remove(listener);
	}

	/**
	 * Returns a snapshot array of the registered clients; selfClient is not included.
	 */
	public ServerClient[] getClients() {
		return ArrayHelper.toArray(clients.values(), ServerClient.class);
	}

	public int getConnectedClients() {
		return clients.size();
	}

	public int getRunningAgents() {
		return runningAgents;
	}

	/**
	 * Synchronized so concurrent start and stop events do not lose updates. Each change fires a
	 * server state event.
	 */
	public synchronized void incRunningAgents(int inc) {
		runningAgents += inc;
		fireServerStateChanged();
	}

	/**
	 * Counts the scheduled tasks in the loaded configuration, so loadConfiguration must have run
	 * first.
	 */
	public int getScheduledAgents() throws RemoteException {
		return configurationImp.getAllScheduledTasks().length;
	}

	public static void setInstance(MiteRelServerImpl instance) {
		MiteRelServerImpl.instance = instance;
	}

	public static MiteRelServerImpl getInstance() {
		return instance;
	}

	/**
	 * Does nothing; a remote call that returns without RemoteException is the whole result.
	 */
	public void amILive() throws RemoteException {

	}

	public LoggerImp getLogger() {
		return logger;
	}

	public int getMaxLogSize() {
		return 100;
	}

	/**
	 * Every listener receives the current configuration. A listener that throws RemoteException is
	 * only reported; it stays registered and the remaining listeners are still called.
	 */
	public synchronized void fireConfigurationChanged() {
		for (IConfigurationChangeListener listener : configurationChangeListeners.getListeners()) {
			try {
				listener.configurationChanged(configurationImp);
			} catch (RemoteException e) {
				failedSendDataToListener(e, listener);
			}
		}
	}

	/**
	 * Same delivery pattern as fireConfigurationChanged, passing this server and its current id
	 * with the message.
	 */
	public void fireLoggerMessageAdded(ILoggerMessage message) {
		for (ILoggerListener listener : logChangeListeners.getListeners()) {
			try {
				listener.onAppendMessage(this, getID(), message);
			} catch (RemoteException e) {
				failedSendDataToListener(e, listener);
			}
		}
	}

	public void fireLoggerMessageRemoved(ILoggerMessage message) {
		for (ILoggerListener listener : logChangeListeners.getListeners()) {
			try {
				listener.onRemoveMessage(this, getID(), message);
			} catch (RemoteException e) {
				failedSendDataToListener(e, listener);
			}
		}
	}

	public void fireLogChanged() {
		for (ILoggerListener listener : logChangeListeners.getListeners()) {
			try {
				listener.onLogChanged(this, getID());
			} catch (RemoteException e) {
				failedSendDataToListener(e, listener);
			}
		}
	}

	/**
	 * Remote listeners are notified first, each guarded against RemoteException. The local
	 * serverClientListeners are called without a try, so a runtime exception from one of them
	 * reaches the caller.
	 */
	private void fireServerStateChanged() {
		for (IServerStateChangeListener listener : serverStateChangeListeners.getListeners()) {
			try {
				listener.onServerStateChanged(this, getID());
			} catch (RemoteException e) {
				failedSendDataToListener(e, listener);
			}
		}
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.serverStateChanged();
		}
	}

	/**
	 * Writes the message to the server log with the given type.
	 */
	public void fireClientMessage(String clientId, int type, String message) throws RemoteException {
		getLogger().logMessage(type, message);
	}

	public IObjectFactory getFactory() throws RemoteException {
		return objectFactory;
	}

	/**
	 * Registers an AgentClient with a fixed project URL and name, fires the started event, and
	 * then blocks the calling thread for duration milliseconds. It then fires stopped and
	 * execution stopped; the latter removes the agent again.
	 */
	public void runFakeClient(String serverClientId, String mode, byte[] data, String projectId, String agentId,
			String agentClientId, IAgentTask agentTask, long duration) throws RemoteException {
		if (paused) {
			return;
		}
		ServerClient client = getServerClient(serverClientId);
		AgentClient conn = new AgentClient();
		conn.agentTask = agentTask;
		conn.data = data;
		conn.serverClientId = serverClientId;
		conn.projectId = projectId;
		conn.projectURL = "file:/c:/1/d.zws";
		conn.agentId = agentId;
		conn.agentName = "FakeAgent";
		conn.agentClientId = agentClientId;
		client.addAgent(conn);
		fireAgentStarted(serverClientId, agentClientId);
		try {
			Thread.sleep(duration);
			System.err.println("Fake client started");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		fireAgentStopped(serverClientId, agentClientId);
		fireAgentExecutionStopped(serverClientId, agentClientId);
	}

	/**
	 * Collects the self client's agents first, then those of each registered client, all under the
	 * clients lock.
	 */
	public AgentClient[] getAgentClients() {
		List<AgentClient> agents = Lists.newArrayList();
		synchronized (clients) {
			agents.addAll(Arrays.asList(getServerClient(SERVER_SELF).getAgents()));
			for (ServerClient client : clients.values()) {
				agents.addAll(Arrays.asList(client.getAgents()));
			}
		}
		return ArrayHelper.toArray(agents, AgentClient.class);
	}

	/**
	 * Launches an agent as a separate process and returns only after the process has closed its
	 * output and error streams.
	 */
	public void runClient(final String serverClientId, final String mode, final byte[] data, final String projectId,
			final String agentId, final String agentClientId, final IAgentTask agentTask,
			Map<String, String> param2value) throws IOException {
		if (paused) {
			return;
		}
		// mode has two meanings: "embedded" in any letter case means the project bytes come in
		// data and are later served by loadProject; any other value is the project file path, and
		// data must then be null.
		boolean embeddedMode = StringUtils.equalsIgnoreCase(mode, "embedded");
		if (embeddedMode) {
			if (data == null) {
				throw new IllegalArgumentException("Data must be not null in embedded mode");
			}
		} else {
			if (data != null) {
				throw new IllegalArgumentException("Data must be null in non embedded mode");
			}
		}

		ServerClient client = getServerClient(serverClientId);
		if (client == null) {
			log.error("Failed to run clinet, server client not found: " + serverClientId);
			return;
		}
		AgentClient conn = new AgentClient();
		conn.agentTask = agentTask;
		conn.data = data;
		conn.serverClientId = serverClientId;
		conn.projectId = projectId;
		// A path becomes a file URL: "C:\proj\a.zws" turns into "C:/proj/a.zws" and then
		// "file:/C:/proj/a.zws"; "/home/a.zws" loses its leading slash and becomes
		// "file:/home/a.zws". In embedded mode the URL is just the mode text.
		conn.projectURL = embeddedMode ? mode : "file:/" + StringUtils.removeStart(FilenameUtils.separatorsToUnix(mode), "/");
		conn.agentId = agentId;
		conn.agentClientId = agentClientId;
		conn.param2value = param2value;
		List<String> args = new ArrayList<String>();

		// A non-blank SERVER_CLIENT system property names the executable to run; otherwise
		// ws4client.exe is taken from eclipse.home.location with any "file:/" prefix removed.
		String serverClient = System.getProperty("SERVER_CLIENT");
		String eclipseHome = System.getProperty("eclipse.home.location");

		if (StringUtils.isNotBlank(serverClient)) {
			log.debug("Using user specified server client: " + serverClient);
			args.add(serverClient);
		} else {
			String path = eclipseHome;
			if (path.startsWith("file:/")) {
				path = StringUtils.substringAfter(path, "file:/");
			}
			String clientExe = new File(path, "ws4client.exe").getPath();
			log.debug("Using server client: " + clientExe);
			args.add(clientExe);
		}
		// Each option and value is its own list element, so ProcessBuilder passes values
		// containing spaces without any quoting.
		args.add("-server");
		args.add("localhost");

		args.add("-project_url");
		args.add(conn.projectURL);

		args.add("-project_id");
		args.add(projectId);

		args.add("-server_client_id");
		args.add(serverClientId);

		args.add("-agent_id");
		args.add(agentId);

		args.add("-agent_client_id");
		args.add(agentClientId);

		final Process process = new ProcessBuilder(args).start();
		// The agent is recorded only after the process has started, so a launch failure throws
		// IOException and leaves no AgentClient behind.
		client.addAgent(conn);
		// Each reader thread copies one child stream to this process's console, prefixed with the
		// agent id, and signals its event at end of stream. Draining both streams keeps the child
		// from blocking on a full pipe.
		final SyncEvent errStreamReady = new SyncEvent();
		final SyncEvent outStreamReady = new SyncEvent();

		new Thread(new Runnable() {
			public void run() {
				InputStream stream = process.getErrorStream();
				InputStreamReader in = new InputStreamReader(stream);
				BufferedReader r = new BufferedReader(in);
				String s;
				try {
					while ((s = r.readLine()) != null) {
						System.err.println("[CLIENT->]: " + agentId + " - " + s);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				errStreamReady.signal();
			}

		}).start();

		new Thread(new Runnable() {
			public void run() {
				InputStream stream = process.getInputStream();
				InputStreamReader in = new InputStreamReader(stream);
				BufferedReader r = new BufferedReader(in);
				String s;
				try {
					while ((s = r.readLine()) != null) {
						System.out.println("[CLIENT->]: " + agentId + " - " + s);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				outStreamReady.signal();
			}

		}).start();
		// Waiting on both events keeps runClient, and startTask which calls it, blocked until the
		// child closes both streams.
		errStreamReady.waitEvent();
		outStreamReady.waitEvent();
	}

	/**
	 * Wraps the text in double quotes when it holds a space, tab, newline or carriage return: my
	 * file becomes "my file"; other text is returned unchanged.
	 */
	private String addQuotesIfNecessary(String s) {
		if (StringUtils.containsAny(s, new char[] { ' ', '\t', '\n', '\r' })) {
			return '"' + s + '"';
		}
		return s;
	}

	/**
	 * Returns the bytes stored by runClient, which are null outside embedded mode. An unknown
	 * client or agent is logged and yields null.
	 */
	public byte[] loadProject(String serverClientId, String agentClientId) throws RemoteException {
		ServerClient client = getServerClient(serverClientId);
		if (client == null) {
			log.error("Client not found: " + serverClientId);
			return null;
		}
		AgentClient conn = client.getAgent(agentClientId);
		if (conn == null) {
			log.error("Agent: " + agentClientId + " not found for client: " + client);
			return null;
		}
		return conn.data;
	}

	/**
	 * After the lookup, pushes an XML-RPC message only for non-realtime clients and only when the
	 * RPC server exists. It then counts the agent as running and notifies local listeners. The log
	 * line names the task when agentClientId equals a configured task id, as it does for agents
	 * that startTask launches.
	 */
	public void fireAgentStarted(String serverClientId, String agentClientId) throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		AgentClient conn = (AgentClient) ref[1];
		log.info(MessageFormat.format("Agent ''{0}'' started, client: {1}", conn.getAgentName(), client));
		if (client.isRealtime() || wsxmlRpcServer == null) {

		} else {
			wsxmlRpcServer.pushMessage(new AgentMessage(serverClientId, "mt_agent_started", agentClientId));
		}
		incRunningAgents(1);
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.agentStarted(client, conn);
		}
		IAgentTask task = configurationImp.findTaskById(agentClientId);
		if (task != null) {
			logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Task ''{0}'' started,"
					+ " agent - ''{1}'', project - ''{2}''", task.getName(), conn.getAgentName(), conn.getProjectURL()));
		} else {
			logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Agent ''{0}'' started,"
					+ " project - {1}", conn.getAgentName(), conn.getProjectURL()));
		}
	}

	/**
	 * Unlike fireAgentStarted it leaves the running count unchanged, and the agent stays in its
	 * client's list until fireAgentExecutionStopped.
	 */
	public void fireAgentStopped(String serverClientId, String agentClientId) throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		AgentClient conn = (AgentClient) ref[1];
		log.info(MessageFormat.format("Agent ''{0}'' stopped, client: {1}", conn.getAgentName(), client));
		if (client.isRealtime() || wsxmlRpcServer == null) {
		} else {
			wsxmlRpcServer.pushMessage(new AgentMessage(serverClientId, "mt_agent_stopped", agentClientId));
		}
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.agentStopped(client, conn);
		}
		IAgentTask task = configurationImp.findTaskById(agentClientId);
		if (task != null) {
			logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Task ''{0}'' stopped,"
					+ " agent - ''{1}'', project - ''{2}''", task.getName(), conn.getAgentName(), conn.getProjectURL()));
		} else {
			logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Agent ''{0}'' stopped, "
					+ "project - ''{1}''", conn.getAgentName(), conn.getProjectURL()));
		}
	}

	/**
	 * Removes the agent before notifying listeners and lowers the running count. Any later event
	 * for the same ids fails the lookup, so it is logged and ignored. No XML-RPC message is pushed
	 * here.
	 */
	public void fireAgentExecutionStopped(String serverClientId, String agentClientId) throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		AgentClient conn = (AgentClient) ref[1];
		client.removeAgent(conn);
		log.info(MessageFormat.format("Agent ''{0}'' execution stopped, client: {1}", conn.getAgentName(), client));
		incRunningAgents(-1);
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.agentExecutionStopped(client, conn);
		}
		logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Agent ''{0}'' completed, project - " + "''{1}''",
				conn.getAgentName(), conn.getProjectURL()));
	}

	/**
	 * Same lookup and push rule as fireAgentStarted, with no change to the running count.
	 */
	public void fireAgentPaused(String serverClientId, String agentClientId) throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		AgentClient conn = (AgentClient) ref[1];
		log.info(MessageFormat.format("Agent ''{0}'' paused, client: {1}", conn.getAgentName(), client));
		if (client.isRealtime() || wsxmlRpcServer == null) {
		} else {
			wsxmlRpcServer.pushMessage(new AgentMessage(serverClientId, "mt_agent_paused", agentClientId));
		}
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.agentPaused(client, conn);
		}
		logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Agent ''{0}'' paused, project: {1}", conn
				.getAgentName(), conn.getProjectURL()));
	}

	/**
	 * Mirrors fireAgentPaused with the resumed message and listener call.
	 */
	public void fireAgentResumed(String serverClientId, String agentClientId) throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		AgentClient conn = (AgentClient) ref[1];
		log.info(MessageFormat.format("Agent ''{0}'' resumed, client: {1}", conn.getAgentName(), client));

		if (client.isRealtime() || wsxmlRpcServer == null) {
		} else {
			wsxmlRpcServer.pushMessage(new AgentMessage(serverClientId, "mt_agent_resumed", agentClientId));
		}
		for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
			listener.agentResumed(client, conn);
		}
		logger.logMessage(ILoggerMessage.INFO, MessageFormat.format("Agent ''{0}'' resumed, project: {1}", conn
				.getAgentName(), conn.getProjectURL()));
	}

	/**
	 * Only forwards the data to the XML-RPC push server; for realtime clients, or when no RPC
	 * server exists, nothing happens after the lookup.
	 */
	public void fireDataReady(String serverClientId, String agentClientId, String[] dataNames, Object[] dataValues)
			throws RemoteException {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		ServerClient client = (ServerClient) ref[0];
		if (client.isRealtime() || wsxmlRpcServer == null) {

		} else {
			wsxmlRpcServer.pushMessage(new DataReadyMessage(serverClientId, agentClientId, dataNames, dataValues));
		}
	}

	/**
	 * Remote object that answers an agent's parameter lookups from the param2value map of one
	 * AgentClient.
	 */
	class AgentParamProvider extends ZUnicastRemoteObject implements IAgentParamProvider {

		private static final long serialVersionUID = -3633755639857124797L;
		private AgentClient conn;

		public AgentParamProvider(AgentClient conn) throws RemoteException {
			this.conn = conn;
		}

		public String getValue(String name) throws RemoteException {
			if (conn.param2value == null) {
				return null;
			}
			// The name is lower-cased and trimmed before lookup, so " Host " looks up "host"; map
			// keys must already be in that form to match.
			String value = conn.param2value.get(StringUtils.trim(StringUtils.lowerCase(name)));
			log.info("Using paramater: " + name + "=" + value);
			return value;
		}
	}

	/**
	 * Called by a launched agent once it is up. The callback and agent name are stored on the
	 * matching AgentClient. With an RPC server and known project info, the project's watch
	 * captures and a parameter provider are sent to the agent. The agent is then told to run, all
	 * while the clients lock is held, which makes registerClient and unregisterClient wait.
	 */
	public void registerClientCallback(IAgentClient callback) throws RemoteException {
		synchronized (clients) {
			ServerClient client = getServerClient(callback.getServerClientId());
			String key = callback.getAgentClientId();
			AgentClient conn = client.getAgent(key);
			if (conn != null) {
				conn.client = callback;
				conn.agentName = callback.getAgentName();
				if (wsxmlRpcServer != null) {
					ProjectInfo projectInfo = client.getProject(callback.getProjectId());
					if (projectInfo != null) {
						for (String[] capture : projectInfo.getWatchCaptures()) {
							callback.watchCapture(capture);
						}
						callback.setParamProvider(new AgentParamProvider(conn));
					} else {
						log.error("ProjectInfo not found for project id: " + conn.projectId);
					}
				}
				callback.run();
			} else {
				log.error("Agent not found for key: " + key);
			}
		}
	}

	/**
	 * Returns selfClient for SERVER_SELF in any letter case; otherwise the registered client, or
	 * null when the key is unknown.
	 */
	public ServerClient getServerClient(String key) {
		if (SERVER_SELF.equalsIgnoreCase(key)) {
			return selfClient;
		}
		return clients.get(key);
	}

	/**
	 * A client with an id that is already present replaces the earlier entry; listeners are
	 * notified while the lock is held.
	 */
	public void registerClient(ServerClient client) {
		synchronized (clients) {
			clients.put(client.getId(), client);
			for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
				listener.clientAdded(client);
			}
			fireServerStateChanged();
		}
	}

	public void unregisterClient(ServerClient client) {
		log.info("Unregistering client: " + client);
		synchronized (clients) {
			clients.remove(client.getId());
			for (IServerClientChangeListener listener : serverClientListeners.getListeners()) {
				listener.clientRemoved(client);
			}
			fireServerStateChanged();
		}
	}

	public WSXMLRpcServer getRpcServer() {
		return wsxmlRpcServer;
	}

	/**
	 * Counts separately from genIdAndRegister, so the two id series can overlap in value.
	 */
	public static String generateId() {
		return Long.toString(idGenerator.incrementAndGet());
	}

	/**
	 * Returns a two-element array holding the client at index 0 and the agent at index 1, the
	 * order in which callers cast them. Returns null after logging when either lookup fails.
	 */
	private Object[] getClientAndServerOrNull(String serverClientId, String agentClientId) {
		Object[] ref = new Object[2];
		ServerClient client = getServerClient(serverClientId);
		if (client == null) {
			log.error("Client not found: " + serverClientId);
			return null;
		}
		AgentClient conn = client.getAgent(agentClientId);
		if (conn == null) {
			log.error("Agent: " + agentClientId + " not found for client: " + client);
			return null;
		}
		ref[0] = client;
		ref[1] = conn;
		return ref;
	}

	/**
	 * Runs each publisher of the agent's task on the caller's thread. Agents without a task
	 * publish nothing, and a RemoteException stops the remaining publishers.
	 */
	public void publishData(String serverClientId, String agentClientId, final String[] dataFiles,
			final String[] filesFolders) {
		Object[] ref = null;
		if ((ref = getClientAndServerOrNull(serverClientId, agentClientId)) == null) {
			return;
		}
		final AgentClient conn = (AgentClient) ref[1];
		final Runnable runnable = new Runnable() {

			public void run() {
				if (conn.agentTask != null) {
					try {
						for (IPublisher publisher : conn.agentTask.getPublishers()) {
							publisher.publish(dataFiles, filesFolders);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		};
		runnable.run();
	}

	/**
	 * Keys of tasks currently marked running by setTaskRunning.
	 */
	private Set<String> runningTask = Sets.newHashSet();

	/**
	 * Test-and-set on the running set. Marking a key already present returns false and changes
	 * nothing; any other call returns true. For example, ("t1", true) gives true, a repeat gives
	 * false, and ("t1", false) gives true and frees the key.
	 */
	public synchronized boolean setTaskRunning(String key, boolean value) {
		if (value) {
			if (runningTask.contains(key)) {
				return false;
			}
			runningTask.add(key);

		} else {
			runningTask.remove(key);
		}
		return true;
	}

	/**
	 * Repeated calls do nothing. It pauses the task manager and sets paused so that new launches
	 * are refused, asks running agents to stop, and fires a state change.
	 */
	public void pauseServer() {
		if (paused) {
			return;
		}
		log.info("Server activity paused.");
		taskManager.pause();
		paused = true;
		sendStopToAllRunningAgents();
		fireServerStateChanged();
	}

	/**
	 * getAgentClients locks the same monitor again, which Java monitors allow for the same thread.
	 * A failure to stop one agent is logged and the loop goes on.
	 */
	protected void sendStopToAllRunningAgents() {
		synchronized (clients) {
			for (AgentClient agent : getAgentClients()) {
				try {
					// a client that has not registered its callback (yet) cannot be told to stop
					if (agent.client != null) {
						agent.client.stop();
					}
				} catch (RemoteException e) {
					log.error("Failed to stop agent: " + agent.getAgentName() + " from: " + agent.getProjectURL());
				}
			}
		}
	}

	/**
	 * Clears the pause and resumes the task manager; agents stopped by pauseServer are not
	 * restarted.
	 */
	public void resumeServer() {
		if (!paused) {
			return;
		}
		log.info("Server activity resumed");
		taskManager.resume();
		paused = false;
		fireServerStateChanged();
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Only prints the stack trace; the listener stays registered.
	 */
	private void failedSendDataToListener(RemoteException e, Object listener) {
		e.printStackTrace();
	};

	public static void traceException(Throwable error) {
		error.printStackTrace();
	}

	/**
	 * Attaches a listener that reacts only to events for SERVER_SELF with this task's id. Started
	 * and resumed set RUNNING, paused sets PAUSED, stopped sets STOPPED and removes the listener,
	 * and execution stopped clears the running mark. The listener is added before runClient so the
	 * started event cannot arrive first. The task's project file is passed as mode with null data.
	 */
	protected void startTask(final AgentTaskImp task) {
		log.debug("Start Task: " + task.getName());
		try {
			final String agentClientId = task.getTaskId();
			addServerClientChangeListener(new ServerClientAdapter() {
				@Override
				public void agentStopped(IServerClient client, AgentClient agent) {
					if (agent.serverClientId.equals(SERVER_SELF) && agentClientId.equals(agent.agentClientId)) {
						removeServerClientChangeListener(this);
						task.setState(ITask.STATE_STOPPED);
						getTaskManager().fireTaskActivityChanged(task);
					}
				};

				@Override
				public void agentExecutionStopped(ServerClient client, AgentClient agent) {

					if (agent.serverClientId.equals(SERVER_SELF) && agentClientId.equals(agent.agentClientId)) {
						setTaskRunning(task.getTaskId(), false);
					}
				}

				;

				@Override
				public void agentPaused(IServerClient client, AgentClient agent) {
					if (agent.serverClientId.equals(SERVER_SELF) && agentClientId.equals(agent.agentClientId)) {
						task.setState(ITask.STATE_PAUSED);
						getTaskManager().fireTaskActivityChanged(task);
					}
				};

				@Override
				public void agentResumed(IServerClient client, AgentClient agent) {
					if (agent.serverClientId.equals(SERVER_SELF) && agentClientId.equals(agent.agentClientId)) {
						task.setState(ITask.STATE_RUNNING);
						getTaskManager().fireTaskActivityChanged(task);
					}
				};

				@Override
				public void agentStarted(IServerClient client, AgentClient agent) {
					if (agent.serverClientId.equals(SERVER_SELF) && agentClientId.equals(agent.agentClientId)) {
						task.setState(ITask.STATE_RUNNING);
						getTaskManager().fireTaskActivityChanged(task);
					}
				};

			});

			runClient(SERVER_SELF, task.getProjectFileName(), null, task.getProjectId(), task.getAgentId(),
					agentClientId, task, null);

		} catch (Exception e) {
			traceException(e);
		}
	}

	/**
	 * Marks the task STOPPING and notifies listeners before asking the agent to stop. The agent
	 * must be registered under the self client with its callback already set.
	 */
	public void sendStop(AgentTaskImp task) throws RemoteException {
		log.debug("Stop Task: " + task.getName());
		task.setState(ITask.STATE_STOPPING);
		taskManager.fireTaskActivityChanged(task);
		getServerClient(SERVER_SELF).getAgent(task.getTaskId()).client.stop();
	}

	/**
	 * Mirrors sendStop with the PAUSING state and a pause request.
	 */
	public void sendPause(AgentTaskImp task) throws RemoteException {
		log.debug("Pause Task: " + task.getName());
		task.setState(ITask.STATE_PAUSING);
		taskManager.fireTaskActivityChanged(task);
		getServerClient(SERVER_SELF).getAgent(task.getTaskId()).client.pause();
	}
}
