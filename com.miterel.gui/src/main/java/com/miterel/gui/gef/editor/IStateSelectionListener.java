/*
 * Selection callbacks: one reports a selected state together with its edit part, the other any
 * selected edit part.
 */
package com.miterel.gui.gef.editor;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.gui.gef.part.MyStateEditPart;

import org.eclipse.gef.EditPart;

public interface IStateSelectionListener {
	void stateSelected(MyStateEditPart editPart, IState state);
	void editPartSelected(EditPart part);
}
