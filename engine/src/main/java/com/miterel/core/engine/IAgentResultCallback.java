package com.miterel.core.engine;

/**
 * Told the end of a run started by {@link AgentExecutor#runAgentAsync}: first its result, then that it is over.
 */
public interface IAgentResultCallback {

	void resultReady(AgentStatInfo info);

	void agentExecutionStopped();
}
