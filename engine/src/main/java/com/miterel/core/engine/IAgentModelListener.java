package com.miterel.core.engine;

import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.IStateLink;

public interface IAgentModelListener {

	void stateRemoved(Agent agent, IState state);

	void stataAdded(Agent agent, IState state);

	void linkRemoved(Agent agent, IStateLink link);

	void linkAdded(Agent agent, IStateLink link);
}
