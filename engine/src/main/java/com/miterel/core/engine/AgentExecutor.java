package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import com.miterel.browser.IBrowser;
import com.miterel.core.browser.BrowserEngineInitializer;
import com.miterel.core.datasource.AbstractDatasource;
import com.miterel.core.datasource.IDatasource;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.datacloud.FlatCaptureCollector;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateContext;
import com.miterel.core.engine.statements.UserInputStatement;

/**
 * Runs an agent: starts at its init state's script, runs the statements in order and follows their links into page
 * states. An executor runs one agent once; a run may be paused, resumed and stopped from other threads.
 */
public class AgentExecutor {

	private static final Log log = LogFactory.getLog(AgentExecutor.class);

	private IParamProvider paramProvider;
	private ILogger logger;
	private final List<IAgentListener> listeners = new CopyOnWriteArrayList<IAgentListener>();
	private final List<FlatCaptureCollector> collectors = new CopyOnWriteArrayList<FlatCaptureCollector>();
	private final List<AbstractDatasource> datasources = new ArrayList<AbstractDatasource>();
	private volatile boolean stopped;
	private volatile boolean paused;
	private volatile AgentContext context;

	public void setParamProvider(IParamProvider paramProvider) {
		this.paramProvider = paramProvider;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public void addAgentListener(IAgentListener listener) {
		listeners.add(listener);
	}

	public void addCaptureCollector(FlatCaptureCollector collector) {
		collectors.add(collector);
	}

	/**
	 * Runs the agent; returns when the run has ended.
	 */
	public void runAgent(Agent agent) {
		run(agent, null);
	}

	/**
	 * Starts the agent on a thread of its own and returns at once; the callback hears the result, then the end.
	 */
	public void runAgentAsync(final Agent agent, final IAgentResultCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				AgentExecutor.this.run(agent, callback);
			}
		}, "Agent " + agent.getName()).start();
	}

	/**
	 * Ends the run at its next statement; listeners still hear that it stopped.
	 */
	public void stop() {
		stopped = true;
		synchronized (this) {
			notifyAll();
		}
	}

	public void pause() {
		if (!paused && !stopped) {
			paused = true;
			for (IAgentListener listener : listeners) {
				listener.agentPaused(context);
			}
		}
	}

	public void resume() {
		if (paused) {
			synchronized (this) {
				paused = false;
				notifyAll();
			}
			for (IAgentListener listener : listeners) {
				listener.agentResumed(context);
			}
		}
	}

	private void run(Agent agent, IAgentResultCallback callback) {
		IBrowser browser = null;
		AgentContext ctx = null;
		try {
			browser = BrowserEngineInitializer.createBrowser();
			ctx = new AgentContext(this, agent, browser);
			context = ctx;
			for (IAgentListener listener : listeners) {
				listener.agentStarted(ctx);
			}
			runStates(ctx, agent);
		} catch (Throwable e) {
			log(Level.Error, "Agent '" + agent.getName() + "' failed: " + e);
			log.error("Run failed", e);
		} finally {
			if (browser != null) {
				browser.dispose();
			}
			AgentStatInfo info = ctx == null ? new AgentStatInfo(agent) : ctx.getStatInfo();
			info.setStopped(stopped);
			if (callback != null) {
				callback.resultReady(info);
			}
			for (IAgentListener listener : listeners) {
				listener.agentStopped(ctx);
			}
			if (callback != null) {
				callback.agentExecutionStopped();
			}
		}
	}

	private void runStates(AgentContext ctx, Agent agent) throws Exception {
		for (IUserParam param : agent.collectStataicParameters()) {
			String value = paramProvider == null ? null : paramProvider.getValue(param);
			if (value == null && param instanceof UserInputStatement) {
				value = ((UserInputStatement) param).getDefaultValue();
			}
			ctx.getParameters().put(param.getParamName(), value);
		}
		if (agent.getProject() != null) {
			for (IDatasource datasource : agent.getProject().getAllDatasources()) {
				if (datasource.getAgent() == agent && datasource instanceof AbstractDatasource) {
					((AbstractDatasource) datasource).runStarted(ctx);
					datasources.add((AbstractDatasource) datasource);
				}
			}
		}
		try {
			ctx.enterState(agent.getInitialState(), null);
		} catch (AgentStoppedException e) {
			log(Level.Info, "Agent '" + agent.getName() + "' stopped by request");
		} finally {
			ctx.finish(new StateContext(ctx, agent.getInitialState(), null));
			for (AbstractDatasource datasource : datasources) {
				try {
					datasource.runFinished(ctx, ctx.getStatInfo());
				} catch (Exception e) {
					log(Level.Error, "Data source '" + datasource.getName() + "' failed: " + e.getMessage());
				}
			}
		}
	}

	void checkpoint() {
		if (stopped) {
			throw new AgentStoppedException();
		}
		if (paused) {
			synchronized (this) {
				while (paused && !stopped) {
					try {
						wait(500);
					} catch (InterruptedException e) {
						stopped = true;
					}
				}
			}
			if (stopped) {
				throw new AgentStoppedException();
			}
		}
	}

	void log(Level level, String message) {
		if (logger != null) {
			logger.log(level, message, new Date());
		}
		if (log.isDebugEnabled()) {
			log.debug(level + ": " + message);
		}
	}

	void rowReady(AgentContext ctx, StateContext state, DataSet.Row row) {
		for (AbstractDatasource datasource : datasources) {
			try {
				datasource.rowReady(ctx, row);
			} catch (Exception e) {
				log(Level.Error, "Data source '" + datasource.getName() + "' failed: " + e.getMessage());
			}
		}
		for (FlatCaptureCollector collector : collectors) {
			collector.rowReady(state, row);
		}
		for (IAgentListener listener : listeners) {
			listener.rowReady(row);
		}
	}

	void fireBeforeEnterState(IState state, StateContext stateContext) {
		for (IAgentListener listener : listeners) {
			listener.beforeEnterState(state, stateContext.getBrowser(), stateContext);
		}
	}

	void fireAfterEndState(IState state, StateContext stateContext) {
		for (IAgentListener listener : listeners) {
			listener.afterEndState(state, stateContext.getBrowser(), stateContext);
		}
	}
}
