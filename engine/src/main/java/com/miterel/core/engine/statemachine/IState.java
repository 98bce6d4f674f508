package com.miterel.core.engine.statemachine;

import com.miterel.commons.utils.INamedItem;
import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IScript;
import com.miterel.core.engine.IStateModelListener;
import com.miterel.core.engine.Script;

/**
 * A state of an agent: a page the run is on and the script it runs there.
 */
public interface IState extends IDiagramDataSupport, INamedItem {

	enum StateChanged {
		scCaptureChanged, scStatementsChanged
	}

	Agent getAgent();

	void setAgent(Agent agent);

	boolean isExists();

	IStateLink[] getOutputLinks();

	IStateLink[] getInputLinks();

	void addOutputLink(IStateLink link);

	void removeOutputLink(IStateLink link);

	void addInputLink(IStateLink link);

	void removeInputLink(IStateLink link);

	IScript getScript();

	void setScript(Script script);

	IScript getScriptOrCreate();

	IDiagramData getDiagramData();

	void setDiagramData(IDiagramData data);

	void fireDiagramDataChanged(IDiagramDataSupport source, IDiagramData data);

	void addDiagramDataChangeListener(IDiagramDataChangeListener listener);

	void removeDiagramDataChangeListener(IDiagramDataChangeListener listener);

	void addObjectChangeListener(IObjectChangeListener listener);

	void removeObjectChangeListener(IObjectChangeListener listener);

	void addStateModelListener(IStateModelListener listener);

	void removeStateModelListener(IStateModelListener listener);

	void fireStateChanged(StateChanged change);
}
