package com.miterel.gui.server.client;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lyubin.commons.security.LicenseManagerException;
import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.MiscUtils;
import com.miterel.commons.utils.sync.SyncEvent;
import com.miterel.core.Security;
import com.miterel.core.SerializerException;
import com.miterel.core.MiteRel;
import com.miterel.core.browser.BrowserEngineInitializer;
import com.miterel.core.datasource.IStatinfoResourceVisitor;
import com.miterel.core.datasource.StatinfoResource;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.AgentAdapter;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentExecutor;
import com.miterel.core.engine.AgentStatInfo;
import com.miterel.core.engine.IAgentResultCallback;
import com.miterel.core.engine.IParamProvider;
import com.miterel.core.engine.IUserParam;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.ProjectSerializer;
import com.miterel.core.engine.capture.BinaryData;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.datacloud.FlatCaptureCollector;
import com.miterel.core.engine.datacloud.ICaptureListener;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.gui.server.core.ifaces.IAgentClient;
import com.miterel.gui.server.core.ifaces.IAgentParamProvider;
import com.miterel.gui.server.core.ifaces.ILoggerMessage;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Client extends UnicastRemoteObject implements IAgentClient {

	private static final long serialVersionUID = 2504920270191233180L;

	private static final Log log = LogFactory.getLog(Client.class);
	
	private SyncEvent syncEvent = new SyncEvent();

	private IMiteRelServer server;

	private Project project;

	private AgentExecutor executor;

	private Agent agent;

	private final String serverClientId;

	private final String agentClientId;

	private String agentName;

	private String agentId;

	private String projectUrl;

	private String projectId;

	private Set<String[]> watchedTuples = Sets.newHashSet();
	private boolean initialized = false;

	private AgentAdapter agentListner = new AgentAdapter() {
		public void agentStarted(AgentContext context) {
			try {
				server.fireAgentStarted(serverClientId, agentClientId);
			} catch (RemoteException e) {
				serverIsBroken(e);
			}
		};

		public void agentPaused(AgentContext context) {
			try {
				server.fireAgentPaused(serverClientId, agentClientId);
			} catch (RemoteException e) {
				serverIsBroken(e);
			}
		};

		public void agentResumed(AgentContext context) {
			try {
				server.fireAgentResumed(serverClientId, agentClientId);
			} catch (RemoteException e) {
				serverIsBroken(e);
			}
		};

		public void agentStopped(AgentContext context) {
			try {
				server.fireAgentStopped(serverClientId, agentClientId);
			} catch (RemoteException e) {
				serverIsBroken(e);
			}
		};
	};
	private IAgentParamProvider paramProvider;
	

	public Client(IMiteRelServer server, String serverClientId,
			String agentClientId, String projectUrl, String projectId,
			String agentId) throws RemoteException {
		this.server = server;
		this.serverClientId = serverClientId;
		this.agentClientId = agentClientId;
		this.projectUrl = projectUrl;
		this.projectId = projectId;
		this.agentId = agentId;
	}

	

	public boolean load() {
		log.info("Loading agent from: " + projectUrl + ", agent id: " + agentId);
		try {
			
			ProjectSerializer serializer = new ProjectSerializer();
			
			if ("embedded".equalsIgnoreCase(projectUrl)) {
				byte[] projectBytes = server.loadProject(serverClientId, agentClientId);
				if (projectBytes == null) {
					log.error("Failed to load binary data for key: " + serverClientId);
					return false;
				}
				log.debug("Binary data transfered (bytes): " + (projectBytes == null ? -1 :projectBytes.length));
				
				project = serializer.load(new ByteArrayInputStream(projectBytes));
			} else {
				project = serializer.load(new URL(projectUrl));
			}
			agent = project.getAgentById(agentId);
			if (agent == null) {
				traceErrorMessage(MessageFormat
						.format(
								"Agent with id ''{0}'' not found in the prject: {1}",
								agentId, project.getName()));
				return false;
			}

			agentName = agent.getName();

			log.info("Agent loaded: " + agent);

			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			traceErrorMessage("Failed to load project. Invalid project location: " + projectUrl);
		} catch (SerializerException e) {
			e.printStackTrace();
			traceErrorMessage("Failed to load project. Invalid file format: " + projectUrl);
		} catch (RemoteException e) {
			e.printStackTrace();
			traceErrorMessage("Failed to load project. Remote server error");	
		}

		return false;

	}

	public synchronized void run() {
		if (executor != null) {
			log.error("Agent is alredy running");
			return;
		}

		log.info("Run agent: " + agent);

		executor = new AgentExecutor();
		
		if (paramProvider != null) {
			executor.setParamProvider(new IParamProvider() {
				@Override
				public String getValue(IUserParam param) {
					String paramName = param.getParamName();					
					try {
						return paramProvider.getValue(paramName);
					} catch (RemoteException e) {
						log.error("Failed to get input value: " + paramName);
					}
					return null;
				}
			});
		}
		
		executor.addAgentListener(agentListner);

		initCaptureListener();

		executor.runAgentAsync(agent, new IAgentResultCallback() {
			@Override
			public void resultReady(AgentStatInfo info) {
				final ArrayList<String> dataFiles = Lists.newArrayList();
				info.accept(new IStatinfoResourceVisitor() {
					@Override
					public void visit(StatinfoResource resource) {
						Object data = resource.getData("file_name");
						if (data != null && data instanceof String) {
							dataFiles.add((String) data);
						}						
					}
				});				
				try {
					server.publishData(serverClientId, agentClientId, ArrayHelper.toArray(dataFiles, String.class), new String[] {});
				} catch (RemoteException e) {
					log.error(e.getLocalizedMessage(), e);
				}
				
			}			
			@Override
			public void agentExecutionStopped() {
				try {
					server.fireAgentExecutionStopped(serverClientId, agentClientId);
				} catch (RemoteException e) {
					log.error(e.getLocalizedMessage(), e);
				}
				// the last event of a run: the process may end now
				done();
			}		
		});
	}

	private void initCaptureListener() {
		ICaptureItem[] allCaptures = agent.getAllCaptures();

		Map<String, ICaptureItem> map = Maps.newHashMap();
		for (ICaptureItem item : allCaptures) {
			map.put(StringUtils.trim(StringUtils.lowerCase(item.getName())),
					item);
		}

		FlatCaptureCollector collector = new FlatCaptureCollector(agent);

		for (String[] tuple : watchedTuples) {
			
			ICaptureItem[] items = new ICaptureItem[tuple.length];
			
			for (int i = 0; i < tuple.length; i++) {
				String name = StringUtils.trim(StringUtils.lowerCase(tuple[i])); 
				items[i] = map.get(name);
				if (items[i] == null) {
					log.error("Invalid capture name: " + name);
				}
			}
			
			log.debug("Capture listener added for: " + Joiner.on(", ").join(items));
			
			collector.addCaptureListener(this, items, new ICaptureListener() {
				@Override
				public void onDataReady(StateContext ctx, int dataTupleIndex,
						IData[] datas) {
					
					String[] captureNames = ArrayHelper.toArray(Collections2.transform(Arrays.asList(datas),
							new Function<IData, String>() {
								@Override
								public String apply(IData input) {
									return StringUtils.trim(input.getCapture()
											.getName());
								}
							}), String.class);

					Object[] dataObjects = Collections2.transform(
							Arrays.asList(datas), new Function<IData, Object>() {
								@Override
								public Object apply(IData d) {
									if (d instanceof BinaryData) {
										BinaryData bd = (BinaryData) d;
										return bd.getData();
									} else if (d instanceof BinaryData) {
										BinaryData bd = (BinaryData) d;
										return bd.getData();
									} else {
										return d.getDataPreview();
									}
								}
					}).toArray();
										
					try {
						server.fireDataReady(serverClientId, agentClientId,
								captureNames, dataObjects);
					} catch (RemoteException e) {
						serverIsBroken(e);
					}
				}

				@Override
				public boolean acceptData(StateContext ctx,
						int dataTupleIndex, IData[] datas) {
					return true;
				}
			});
		}

		executor.addCaptureCollector(collector);
	}

	public void stop() {
		log.info("Stop Agent: " + agent);

		executor.stop();
	}

	public void pause() throws RemoteException {
		log.info("Pause Agent: " + agent);

		executor.pause();
	}

	protected void traceMessage(int type, String message) {

		try {
			server.fireClientMessage(serverClientId, type, message);
		} catch (RemoteException e) {
			log.error(e.getLocalizedMessage(), e);
			executor.stop();
		}
	}
	
	protected void traceErrorMessage(String message) {
		traceMessage(ILoggerMessage.ERROR, message);
		log.error(message);
	}
	
	protected void traceInfoMessage(String message) {
		traceMessage(ILoggerMessage.INFO, message);
		if (log.isInfoEnabled()) {
			log.info(message);
		}
	}

	public synchronized boolean init() throws RemoteException {
		if (initialized) {
			log.error("Client has already been initialized");
			return false;
		}
		
		try {
			Security.init(MiscUtils.getMiteRelEdition());
		} catch (LicenseManagerException e) {
			log.error(e.getLocalizedMessage(), e);
			return false;
		}

		MiteRel.init(true);		
		BrowserEngineInitializer.init(true);
		
		initialized = true;
		return true;
	}

	
	public synchronized void done() {
		if (!initialized) {
			log.error("Client has already been disposed");
			return;
		}
		
		BrowserEngineInitializer.done();
		MiteRel.done();
		
		initialized = false;		
		
		syncEvent.signal();
		
	}
	protected void serverIsBroken(RemoteException e) {
		log.error("Connection to server was lost, stopping the agent");
		executor.stop();
	}

	@Override
	public String getServerClientId() throws RemoteException {
		return serverClientId;
	}

	@Override
	public String getAgentClientId() throws RemoteException {
		return agentClientId;
	}

	@Override
	public void registerSelf() throws RemoteException {
		server.registerClientCallback(this);
	}

	@Override
	public void dispose() throws RemoteException {
		done();
	}

	public void waitUnitlEnds() {
		syncEvent.waitEvent();
	}

	public String getAgentName() throws RemoteException {
		return agentName;
	}

	public void watchCapture(String[] tuple) {
		log.info("Added captures to watch: " + Joiner.on(", ").join(tuple));
		watchedTuples.add(tuple);
	}
	
	public String getProjectId() {
		return projectId;
	}



	@Override
	public void setParamProvider(IAgentParamProvider paramProvider) throws RemoteException {
		this.paramProvider = paramProvider;
	}
}
