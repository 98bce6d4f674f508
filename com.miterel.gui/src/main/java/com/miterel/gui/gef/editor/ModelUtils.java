/*
 * Converts a state's stored diagram bounds between the engine's Rect and draw2d Rectangle.
 * getBounds gives null when there is no diagram data or no bounds. setBounds installs new diagram
 * data through setDiagramData when none exists, and otherwise changes the existing object in place
 * and fires a diagram data change so listeners see it.
 */
package com.miterel.gui.gef.editor;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.Rect;
import com.miterel.core.engine.statemachine.StateDiagramData;

import org.eclipse.draw2d.geometry.Rectangle;

public class ModelUtils {
	public static Rectangle getBounds(IState state) {
		StateDiagramData diagramData = (StateDiagramData) state.getDiagramData();
		if (diagramData == null || diagramData.getBounds() == null) {
			return null;
		}
		Rect bounds = diagramData.getBounds();
		return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	public static void setBounds(IState state, Rectangle bounds) {
		StateDiagramData diagramData = (StateDiagramData) state.getDiagramData();
		boolean isnew = false;
		if (diagramData == null) {
			diagramData = new StateDiagramData();
			isnew = true;
		}
		diagramData.setBounds(new Rect(bounds.x, bounds.y, bounds.width, bounds.height));
		if (isnew) {
			state.setDiagramData(diagramData);
		} else {
			state.fireDiagramDataChanged(state, diagramData);
		}
	}
}
