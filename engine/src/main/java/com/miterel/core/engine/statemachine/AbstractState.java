package com.miterel.core.engine.statemachine;

import java.util.ArrayList;
import java.util.List;

import com.miterel.commons.utils.ArrayHelper;
import com.miterel.commons.utils.ListenerList;
import com.miterel.core.DefaultObjectChangeSupport;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IScript;
import com.miterel.core.engine.IStateModelListener;
import com.miterel.core.engine.Script;

public abstract class AbstractState extends DefaultObjectChangeSupport implements IState {

	private String name;
	private String description;
	private Agent agent;
	private Script script;
	private List<IStateLink> inputLinks = new ArrayList<IStateLink>();
	private List<IStateLink> outputLinks = new ArrayList<IStateLink>();
	private IDiagramData diagramData;
	private transient ListenerList<IDiagramDataChangeListener> diagramListeners;
	private transient ListenerList<IStateModelListener> stateListeners;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		fireObjectChanged(this, "name", old, name);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Agent getAgent() {
		return agent;
	}

	public void setAgent(Agent agent) {
		this.agent = agent;
	}

	public boolean isExists() {
		if (agent == null) {
			return false;
		}
		for (IState state : agent.getStates()) {
			if (state == this) {
				return true;
			}
		}
		return false;
	}

	public IStateLink[] getOutputLinks() {
		return ArrayHelper.toArray(outputLinks, IStateLink.class);
	}

	public IStateLink[] getInputLinks() {
		return ArrayHelper.toArray(inputLinks, IStateLink.class);
	}

	public void addOutputLink(IStateLink link) {
		outputLinks.add(link);
		fireObjectChanged(this, "output_links", null, link);
	}

	public void removeOutputLink(IStateLink link) {
		outputLinks.remove(link);
		fireObjectChanged(this, "output_links", link, null);
	}

	public void addInputLink(IStateLink link) {
		inputLinks.add(link);
		fireObjectChanged(this, "input_links", null, link);
	}

	public void removeInputLink(IStateLink link) {
		inputLinks.remove(link);
		fireObjectChanged(this, "input_links", link, null);
	}

	public IScript getScript() {
		return script;
	}

	public void setScript(Script script) {
		Script old = this.script;
		this.script = script;
		if (script != null) {
			script.setState(this);
		}
		fireObjectChanged(this, "script", old, script);
	}

	public IScript getScriptOrCreate() {
		if (script == null) {
			setScript(new Script());
		}
		return script;
	}

	public IDiagramData getDiagramData() {
		return diagramData;
	}

	public void setDiagramData(IDiagramData data) {
		this.diagramData = data;
		fireDiagramDataChanged(this, data);
	}

	private synchronized ListenerList<IDiagramDataChangeListener> diagramListeners() {
		if (diagramListeners == null) {
			diagramListeners = new ListenerList<IDiagramDataChangeListener>(IDiagramDataChangeListener.class);
		}
		return diagramListeners;
	}

	public void fireDiagramDataChanged(IDiagramDataSupport source, IDiagramData data) {
		for (IDiagramDataChangeListener listener : diagramListeners().getListeners()) {
			listener.diagramDataChanged(source, data);
		}
	}

	public void addDiagramDataChangeListener(IDiagramDataChangeListener listener) {
		diagramListeners().add(listener);
	}

	public void removeDiagramDataChangeListener(IDiagramDataChangeListener listener) {
		diagramListeners().remove(listener);
	}

	private synchronized ListenerList<IStateModelListener> stateListeners() {
		if (stateListeners == null) {
			stateListeners = new ListenerList<IStateModelListener>(IStateModelListener.class);
		}
		return stateListeners;
	}

	public void addStateModelListener(IStateModelListener listener) {
		stateListeners().add(listener);
	}

	public void removeStateModelListener(IStateModelListener listener) {
		stateListeners().remove(listener);
	}

	public void fireStateChanged(StateChanged change) {
		for (IStateModelListener listener : stateListeners().getListeners()) {
			if (change == StateChanged.scCaptureChanged) {
				listener.captueChanged(this);
			} else {
				listener.stateChanged(this);
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
