/*
 * Lets listeners subclass and override only the client and agent events they handle; every method
 * here ignores its event.
 */
package com.miterel.gui.server.core;

import com.miterel.gui.server.core.impl.AgentClient;

/**
 * provides empty implementation for the {@link IServerClientChangeListener} interface
 *
 */
public class ServerClientAdapter implements IServerClientChangeListener {

	@Override
	public void clientAdded(IServerClient client) {
	}

	@Override
	public void clientRemoved(IServerClient client) {
	}

	@Override
	public void clientChanged(IServerClient client) {
	}

	@Override
	public void serverStateChanged() {
	}

	@Override
	public void agentStarted(IServerClient client, AgentClient agentClient) {
	}

	@Override
	public void agentStopped(IServerClient client, AgentClient agentClient) {
	}

	/**
	 * Unlike the other agent events, this one takes the concrete ServerClient, so overrides must
	 * match that parameter type.
	 */
	@Override
	public void agentExecutionStopped(ServerClient client, AgentClient agentClient) {
	}

	@Override
	public void agentPaused(IServerClient client, AgentClient agentClient) {
	}

	@Override
	public void agentResumed(IServerClient client, AgentClient agentClient) {
	}
}
