/*
 * Builds an RPC message carrying a caller-chosen message type and an agent id under the
 * "message_type" and "agent_id" keys.
 */
package com.miterel.gui.server.xmlrpc.messages;

import com.google.common.collect.Maps;

import java.util.Map;

public class AgentMessage extends DefaultMessage implements IRPCMessage{

	private Map<String, Object> map = Maps.newHashMap();
	
	public AgentMessage(String clientId, String messageType, String agentId){
		super(clientId);
		this.map.put("message_type", messageType);
		this.map.put("agent_id", agentId);
	}
	
	@Override
	public Map<String, Object> toMap() {
		// Returns the internal map itself, so changes made by callers alter this message.
		return this.map;
	}
}
