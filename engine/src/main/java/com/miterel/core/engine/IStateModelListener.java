package com.miterel.core.engine;

import com.miterel.core.engine.statemachine.IState;

public interface IStateModelListener {

	void captueChanged(IState state);

	void stateChanged(IState state);
}
