package com.miterel.gui.server.core;

import com.miterel.gui.server.core.impl.AgentClient;

/**
 * A listener to hook into the client/server rmi layer publishing events when a {@link IServerClient client} <br>
 * is added removed or changed
 *
 */
public interface IServerClientChangeListener {

	void clientAdded(IServerClient client);

	void clientRemoved(IServerClient client);

	void clientChanged(IServerClient client);

	void agentStarted(IServerClient client, AgentClient agentClient);

	void agentStopped(IServerClient client, AgentClient agentClient);

	void agentPaused(IServerClient client, AgentClient agentClient);

	void agentResumed(IServerClient client, AgentClient agentClient);

	void agentExecutionStopped(ServerClient client, AgentClient agentClient);

	void serverStateChanged();

}
