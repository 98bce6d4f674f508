package com.miterel.core.engine.statemachine;

public interface IDiagramDataChangeListener {

	void diagramDataChanged(IDiagramDataSupport source, IDiagramData data);
}
