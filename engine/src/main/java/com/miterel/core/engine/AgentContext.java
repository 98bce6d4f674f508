package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.capture.IData;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * One run of an agent.
 * <p>
 * Captured values gather in the current record. Each loop iteration (and each record of a capture block that goes
 * over a page's records itself) is a scope: when it ends, the record, if it got new values, becomes a row, and the
 * values captured inside the scope are dropped. The end of the run ends the outermost scope.
 */
public class AgentContext {

	private final AgentExecutor executor;
	private final Agent agent;
	private final IBrowser browser;
	private final AgentStatInfo statInfo;
	private final Map<String, String> parameters = new HashMap<String, String>();
	private final LinkedHashMap<ICaptureItem, IData> record = new LinkedHashMap<ICaptureItem, IData>();
	private final Map<ICaptureItem, Integer> recordScopes = new HashMap<ICaptureItem, Integer>();
	private int scope;
	private boolean dirty;
	private int rowNum;

	AgentContext(AgentExecutor executor, Agent agent, IBrowser browser) {
		this.executor = executor;
		this.agent = agent;
		this.browser = browser;
		this.statInfo = new AgentStatInfo(agent);
	}

	public Agent getAgent() {
		return agent;
	}

	public IBrowser getBrowser() {
		return browser;
	}

	public AgentStatInfo getStatInfo() {
		return statInfo;
	}

	/**
	 * @return the values of the user parameters, by name
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public void log(Level level, String message) {
		executor.log(level, message);
	}

	/**
	 * Waits while the run is paused; ends the run when it is stopped.
	 */
	public void checkpoint() {
		executor.checkpoint();
	}

	/**
	 * Sleeps, ending early when the run is stopped.
	 */
	public void sleep(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			checkpoint();
			try {
				Thread.sleep(Math.min(100, Math.max(1, end - System.currentTimeMillis())));
			} catch (InterruptedException e) {
				throw new AgentStoppedException();
			}
		}
	}

	/**
	 * Loads the page, counting it.
	 */
	public void loadPage(String url) {
		checkpoint();
		executor.log(Level.Debug, "Loading " + url);
		browser.setUrl(url);
		statInfo.pageLoaded();
	}

	public void pageLoaded() {
		statInfo.pageLoaded();
	}

	public void capture(ICaptureItem item, IData data) {
		record.put(item, data);
		recordScopes.put(item, scope);
		dirty = true;
	}

	public void beginScope() {
		scope++;
	}

	public void endScope(StateContext context) {
		flush(context);
		for (Iterator<Map.Entry<ICaptureItem, Integer>> it = recordScopes.entrySet().iterator(); it.hasNext();) {
			Map.Entry<ICaptureItem, Integer> entry = it.next();
			if (entry.getValue() >= scope) {
				record.remove(entry.getKey());
				it.remove();
			}
		}
		scope = Math.max(0, scope - 1);
	}

	/**
	 * Ends the current record: if it got new values, it becomes a row now (e.g. before a data source closes).
	 */
	public void flush(StateContext context) {
		if (dirty && !record.isEmpty()) {
			List<IData> data = new ArrayList<IData>(record.values());
			DataSet.Row row = new DataSet.Row(++rowNum, data.toArray(new IData[data.size()]));
			executor.rowReady(this, context, row);
		}
		dirty = false;
	}

	/**
	 * Runs the state's script, with <code>parent</code> the state the run comes from (null for the init state).
	 */
	public void enterState(IState state, StateContext parent) {
		StateContext context = new StateContext(this, state, parent);
		executor.fireBeforeEnterState(state, context);
		if (state.getScript() instanceof IStatement) {
			context.execute((IStatement) state.getScript());
		}
		executor.fireAfterEndState(state, context);
	}

	void finish(StateContext context) {
		scope = 0;
		endScope(context);
	}
}
