package com.miterel.core.engine.statemachine;

public interface IDiagramData {
}
