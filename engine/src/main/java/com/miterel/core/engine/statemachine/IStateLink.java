package com.miterel.core.engine.statemachine;

import com.miterel.core.IObjectChangeListener;
import com.miterel.core.engine.IStatement;

/**
 * Leads from a statement of one state into another state.
 */
public interface IStateLink {

	IState getSource();

	void setSource(IState source);

	IState getTarget();

	IStatement getSourceStatement();

	int getType();

	IBendPoint[] getBendpoints();

	void setBendpoint(int index, IBendPoint point);

	void insertBendpoint(int index, IBendPoint point);

	void removeBendpoint(int index);

	void addObjectChangeListener(IObjectChangeListener listener);

	void removeObjectChangeListener(IObjectChangeListener listener);
}
