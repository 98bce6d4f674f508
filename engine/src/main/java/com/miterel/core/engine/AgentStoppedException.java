package com.miterel.core.engine;

/**
 * Ends a run that was stopped; statements let it pass.
 */
public class AgentStoppedException extends RuntimeException {

	private static final long serialVersionUID = -1187020393916530839L;

	public AgentStoppedException() {
		super("Agent stopped");
	}
}
