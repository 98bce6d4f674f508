package com.miterel.core.engine;

import com.miterel.browser.IBrowser;
import com.miterel.core.engine.capture.DataSet;
import com.miterel.core.engine.statemachine.IState;
import com.miterel.core.engine.statemachine.StateContext;

/**
 * Told what a run does.
 */
public interface IAgentListener {

	void rowReady(DataSet.Row row);

	void agentStarted(AgentContext context);

	void agentPaused(AgentContext context);

	void agentResumed(AgentContext context);

	void agentStopped(AgentContext context);

	void beforeEnterState(IState state, IBrowser browser, StateContext context);

	void afterEndState(IState state, IBrowser browser, StateContext context);
}
