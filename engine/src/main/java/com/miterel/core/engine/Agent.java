package com.miterel.core.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.ListenerList;
import com.miterel.core.DefaultObjectChangeSupport;
import com.miterel.core.engine.capture.ICaptureItem;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateFollowerStatement;
import com.miterel.core.engine.statemachine.IStateLink;
import com.miterel.core.engine.statemachine.InitState;
import com.miterel.core.engine.statemachine.StateLink;
import com.miterel.core.engine.statements.ICaptureStatement;

/**
 * An agent: the states and statements that a run goes through, starting at its init state.
 */
public class Agent extends DefaultObjectChangeSupport implements IProjectItem {

	public static final String PROP_DATASOURCE_ADDED = "datasource_added";

	private String id = UUID.randomUUID().toString();
	private String name;
	private String description;
	private IProjectItem parent;
	private InitState initialState;
	private List<IState> states = new ArrayList<IState>();
	private List<IStateLink> links = new ArrayList<IStateLink>();
	private boolean layoutManualDesired;
	private transient String sessionId;
	private transient ListenerList<IAgentModelListener> modelListeners;
	private transient ListenerList<IAgentDropListener> dropListeners;

	public Agent() {
		initialState = new InitState();
		addState(initialState);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public IProjectItem getParent() {
		return parent;
	}

	public void setParent(IProjectItem parent) {
		this.parent = parent;
	}

	public Project getProject() {
		IProjectItem item = parent;
		while (item != null && !(item instanceof Project)) {
			item = item.getParent();
		}
		return (Project) item;
	}

	public void setModified(boolean modified) {
		if (getProject() != null) {
			getProject().setModified(modified);
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public IState getInitialState() {
		return initialState;
	}

	public IState[] getStates() {
		return ArrayHelper.toArray(states, IState.class);
	}

	public void addState(IState state) {
		state.setAgent(this);
		states.add(state);
		for (IAgentModelListener listener : modelListeners().getListeners()) {
			listener.stataAdded(this, state);
		}
	}

	public void removeState(IState state) {
		if (state != initialState && states.remove(state)) {
			for (IAgentModelListener listener : modelListeners().getListeners()) {
				listener.stateRemoved(this, state);
			}
		}
	}

	public List<IStateLink> getLinks() {
		return links;
	}

	/**
	 * Makes the statement lead into <code>target</code>: a run enters that state after the statement.
	 */
	public IStateLink addLink(IStateFollowerStatement statement, IState target) {
		StateLink link = new StateLink(statement.getOwnerState(), target, statement);
		statement.setLink(link);
		link.getSource().addOutputLink(link);
		target.addInputLink(link);
		links.add(link);
		for (IAgentModelListener listener : modelListeners().getListeners()) {
			listener.linkAdded(this, link);
		}
		return link;
	}

	public void removeLink(IStateLink link) {
		if (links.remove(link)) {
			link.getSource().removeOutputLink(link);
			link.getTarget().removeInputLink(link);
			if (link.getSourceStatement() instanceof IStateFollowerStatement) {
				((IStateFollowerStatement) link.getSourceStatement()).setLink(null);
			}
			for (IAgentModelListener listener : modelListeners().getListeners()) {
				listener.linkRemoved(this, link);
			}
		}
	}

	/**
	 * @return the capture items of all states, in state and statement order
	 */
	public ICaptureItem[] getAllCaptures() {
		final List<ICaptureItem> result = new ArrayList<ICaptureItem>();
		visitAll(new IStatementVisitor() {
			public void visit(IStatement statement) {
				if (statement instanceof ICaptureStatement) {
					for (ICaptureItem item : ((ICaptureStatement) statement).getTo()) {
						result.add(item);
					}
				}
			}
		});
		return ArrayHelper.toArray(result, ICaptureItem.class);
	}

	/**
	 * @return the parameters that a user may give to a run of this agent
	 */
	public IUserParam[] collectStataicParameters() {
		final List<IUserParam> result = new ArrayList<IUserParam>();
		visitAll(new IStatementVisitor() {
			public void visit(IStatement statement) {
				if (statement instanceof IUserParam) {
					result.add((IUserParam) statement);
				}
			}
		});
		return ArrayHelper.toArray(result, IUserParam.class);
	}

	private void visitAll(IStatementVisitor visitor) {
		for (IState state : states) {
			if (state.getScript() instanceof IStatementVisitable) {
				((IStatementVisitable) state.getScript()).accept(visitor);
			}
		}
	}

	private synchronized ListenerList<IAgentModelListener> modelListeners() {
		if (modelListeners == null) {
			modelListeners = new ListenerList<IAgentModelListener>(IAgentModelListener.class);
		}
		return modelListeners;
	}

	public void addAgentModelListener(IAgentModelListener listener) {
		modelListeners().add(listener);
	}

	public void removeAgentModelListener(IAgentModelListener listener) {
		modelListeners().remove(listener);
	}

	private synchronized ListenerList<IAgentDropListener> dropListeners() {
		if (dropListeners == null) {
			dropListeners = new ListenerList<IAgentDropListener>(IAgentDropListener.class);
		}
		return dropListeners;
	}

	public void addAgentDropListener(IAgentDropListener listener) {
		dropListeners().add(listener);
	}

	public void removeAgentDropListener(IAgentDropListener listener) {
		dropListeners().remove(listener);
	}

	/**
	 * Tells the drop listeners that <code>dropped</code> (a pattern or a crawler) was dropped into the container.
	 */
	public void fireDropObject(IStatementContainer target, Object dropped, int index) {
		for (IAgentDropListener listener : dropListeners().getListeners()) {
			listener.objectDropped(target, dropped, index);
		}
	}

	public boolean isLayoutManualDesired() {
		return layoutManualDesired;
	}

	public void setLayoutManualDesired(boolean layoutManualDesired) {
		this.layoutManualDesired = layoutManualDesired;
	}

	public boolean isLayoutManualAllowed() {
		return true;
	}

	@Override
	public String toString() {
		return name;
	}
}
