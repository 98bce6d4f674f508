/*
 * Contract for RPC messages: a client id plus a string-keyed field map.
 */
package com.miterel.gui.server.xmlrpc.messages;

import java.util.Map;

public interface IRPCMessage {
	
	String getClientId();
	
	Map<String, Object> toMap();
}
