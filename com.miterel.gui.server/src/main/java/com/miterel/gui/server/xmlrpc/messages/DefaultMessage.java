/*
 * Holds the client id shared by the messages and leaves each subclass to build its own map.
 */
package com.miterel.gui.server.xmlrpc.messages;

public abstract class DefaultMessage implements IRPCMessage{
	
	private String clientId;

	public String getClientId() {
		return this.clientId;
	}
	
	public DefaultMessage(String clientId){
		this.clientId = clientId; 
	}
}
