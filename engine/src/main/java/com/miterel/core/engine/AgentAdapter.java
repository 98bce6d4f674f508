package com.miterel.core.engine;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateContext;

public class AgentAdapter implements IAgentListener {

	public void rowReady(DataSet.Row row) {
	}

	public void agentStarted(AgentContext context) {
	}

	public void agentPaused(AgentContext context) {
	}

	public void agentResumed(AgentContext context) {
	}

	public void agentStopped(AgentContext context) {
	}

	public void beforeEnterState(IState state, IBrowser browser, StateContext context) {
	}

	public void afterEndState(IState state, IBrowser browser, StateContext context) {
	}
}
