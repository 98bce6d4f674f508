package com.miterel.core.engine;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.statemachine.IState;

/**
 * A step of a state's script.
 */
public interface IStatement {

	IStatementContainer getParent();

	void setParent(IStatementContainer parent);

	IState getOwnerState();

	Agent getOwnerAgent();

	Project getOwnerProject();

	String getEditPartLabel();

	void addObjectChangeListener(IObjectChangeListener listener);

	void removeObjectChangeListener(IObjectChangeListener listener);
}
