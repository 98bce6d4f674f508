package com.miterel.core.engine.statemachine;

public interface IStateDiagramData extends IDiagramData {

	Rect getBounds();
}
