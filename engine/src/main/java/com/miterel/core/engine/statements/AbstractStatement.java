package com.miterel.core.engine.statements;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import com.miterel.core.DefaultObjectChangeSupport;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.ILogger.Level;
import com.miterel.core.engine.IStatement;
import com.miterel.core.engine.IStatementContainer;
import com.miterel.core.engine.IStatementVisitable;
import com.miterel.core.engine.IStatementVisitor;
import com.miterel.core.engine.Project;
import com.miterel.core.engine.patterns.PatternMatch;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateContext;

public abstract class AbstractStatement extends DefaultObjectChangeSupport implements IStatement, IStatementVisitable {

	private IStatementContainer parent;

	public IStatementContainer getParent() {
		return parent;
	}

	public void setParent(IStatementContainer parent) {
		this.parent = parent;
	}

	public IState getOwnerState() {
		return parent == null ? null : parent.getOwnerState();
	}

	public Agent getOwnerAgent() {
		IState state = getOwnerState();
		return state == null ? null : state.getAgent();
	}

	public Project getOwnerProject() {
		Agent agent = getOwnerAgent();
		return agent == null ? null : agent.getProject();
	}

	public String getEditPartLabel() {
		return StringUtils.removeEnd(getClass().getSimpleName(), "Statement");
	}

	public void accept(IStatementVisitor visitor) {
		visitor.visit(this);
	}

	/**
	 * Does what the statement says on the run's current page.
	 */
	public void execute(StateContext context) throws Exception {
		context.getAgentContext().log(Level.Warning, getEditPartLabel() + " is not supported by this engine; skipped");
	}

	/**
	 * @return the node that the XPath selects: under the current record when the XPath starts with ".", else on the
	 *         page
	 */
	protected Node findNode(StateContext context, String xpath) {
		PatternMatch match = context.getCurrentMatch(this);
		Node base = xpath.startsWith(".") && match != null ? match.getNode() : null;
		List<Node> nodes = context.getBrowser().select(base, xpath);
		if (nodes.isEmpty()) {
			throw new IllegalStateException("nothing on the page matches " + xpath);
		}
		return nodes.get(0);
	}

	/**
	 * @return the value itself, or (in mode 2) the value of the variable it names
	 */
	protected static String paramValue(StateContext context, int paramMode, String value, String variable) {
		return paramMode == 2 ? context.getVariable(variable) : value;
	}

	@Override
	public String toString() {
		return getEditPartLabel();
	}
}
