/*
 * Builds a data-captured message that pairs an agent id with a tuple array and a data array,
 * storing all of them in its map.
 */
package com.miterel.gui.server.xmlrpc.messages;

import com.google.common.collect.Maps;

import java.util.Map;

public class DataReadyMessage extends DefaultMessage implements IRPCMessage {
    
    private Map<String, Object> map = Maps.newHashMap();
    
    public DataReadyMessage(String clientId, String agentId, String[] tuple, Object[] data){
        super(clientId);
        // The type is fixed here, whereas AgentMessage takes it from the caller.
        this.map.put("message_type", "mt_data_captured");
        // Both arrays are stored by reference, not copied.
        this.map.put("tuple", tuple);
        this.map.put("data", data);
        this.map.put("agent_id", agentId);
    }

    @Override
    public Map<String, Object> toMap() {
        return this.map;
    }
}
