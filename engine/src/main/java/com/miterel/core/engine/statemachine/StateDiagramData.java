package com.miterel.core.engine.statemachine;

/**
 * Where a state is drawn.
 */
public class StateDiagramData implements IStateDiagramData {

	private Rect bounds;

	public Rect getBounds() {
		return bounds;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}
}
