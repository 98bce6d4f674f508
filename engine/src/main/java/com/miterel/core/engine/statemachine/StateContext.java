package com.miterel.core.engine.statemachine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.AgentContext;
import com.miterel.core.engine.AgentStoppedException;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statements.AbstractStatement;
import com.miterel.core.engine.statements.LoopStatement;

/**
 * A run's stay in one state: the variables it sees and the current items of the loops running in it.
 */
public class StateContext {

	private final AgentContext agentContext;
	private final IState state;
	private final Map<String, String> variables;
	private final Map<LoopStatement, Object> loopItems = new HashMap<LoopStatement, Object>();
	private PatternMatch currentMatch;

	public StateContext(AgentContext agentContext, IState state, StateContext parent) {
		this.agentContext = agentContext;
		this.state = state;
		this.variables = parent == null ? new HashMap<String, String>(agentContext.getParameters())
				: new HashMap<String, String>(parent.variables);
	}

	public AgentContext getAgentContext() {
		return agentContext;
	}

	public IState getState() {
		return state;
	}

	public IBrowser getBrowser() {
		return agentContext.getBrowser();
	}

	/**
	 * @return the variable's value (names of user parameters match ignoring case), null when it is not set
	 */
	public String getVariable(String name) {
		if (name == null) {
			return null;
		}
		String value = variables.get(name);
		if (value == null) {
			for (Map.Entry<String, String> entry : variables.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(StringUtils.trim(name))) {
					return entry.getValue();
				}
			}
		}
		return value;
	}

	public void setVariable(String name, String value) {
		variables.put(name, value);
	}

	/**
	 * Replaces each <code>${name}</code> in the text with the variable's value.
	 */
	public String expand(String text) {
		StringBuilder sb = new StringBuilder();
		int pos = 0;
		int start;
		while ((start = text.indexOf("${", pos)) >= 0 && text.indexOf('}', start) > 0) {
			int end = text.indexOf('}', start);
			sb.append(text, pos, start).append(StringUtils.defaultString(getVariable(text.substring(start + 2, end))));
			pos = end + 1;
		}
		return sb.append(text.substring(pos)).toString();
	}

	public void setLoopItem(LoopStatement loop, Object item) {
		if (item == null) {
			loopItems.remove(loop);
		} else {
			loopItems.put(loop, item);
		}
	}

	/**
	 * @return the nearest loop around the statement that is running here, null when there is none
	 */
	public LoopStatement getEnclosingLoop(IStatement statement) {
		for (IStatementContainer c = statement.getParent(); c != null; c = c.getParent()) {
			if (c instanceof LoopStatement && loopItems.containsKey(c)) {
				return (LoopStatement) c;
			}
		}
		return null;
	}

	/**
	 * @return the current item of the nearest loop around the statement, null when there is none
	 */
	public Object getLoopItem(IStatement statement) {
		LoopStatement loop = getEnclosingLoop(statement);
		return loop == null ? null : loopItems.get(loop);
	}

	/**
	 * @return the record the statement works on: the capture block's current record, else the current item of the
	 *         nearest loop over a pattern, null when there is none
	 */
	public PatternMatch getCurrentMatch(IStatement statement) {
		if (currentMatch != null) {
			return currentMatch;
		}
		for (IStatementContainer c = statement.getParent(); c != null; c = c.getParent()) {
			if (loopItems.get(c) instanceof PatternMatch) {
				return (PatternMatch) loopItems.get(c);
			}
		}
		return null;
	}

	public void setCurrentMatch(PatternMatch currentMatch) {
		this.currentMatch = currentMatch;
	}

	/**
	 * Runs one statement; a failing statement is logged and the run goes on.
	 */
	public void execute(IStatement statement) {
		agentContext.checkpoint();
		if (!(statement instanceof AbstractStatement)) {
			agentContext.log(Level.Warning, "Statement is not supported: " + statement);
			return;
		}
		try {
			((AbstractStatement) statement).execute(this);
		} catch (AgentStoppedException e) {
			throw e;
		} catch (Exception e) {
			agentContext.log(Level.Error, statement.getEditPartLabel() + " failed: " + e.getMessage());
		}
	}

	/**
	 * Enters the link's target state (if any) on the current page, then comes back to <code>returnPage</code>, the page
	 * this state was on before the statement that followed the link.
	 */
	public void follow(IStateLink link, Object returnPage) {
		if (link == null || link.getTarget() == null) {
			return;
		}
		agentContext.enterState(link.getTarget(), this);
		getBrowser().setPage(returnPage);
	}
}
