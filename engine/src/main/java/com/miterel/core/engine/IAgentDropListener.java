package com.miterel.core.engine;

/**
 * Told when a pattern or crawler is dropped into one of the agent's statement containers.
 */
public interface IAgentDropListener {

	void objectDropped(IStatementContainer target, Object dropped, int index);
}
