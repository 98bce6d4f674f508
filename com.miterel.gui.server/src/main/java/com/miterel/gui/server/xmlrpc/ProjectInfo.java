/*
 * Per-load state kept on a client for one loaded project: the parsed project, its raw bytes,
 * agents and real agent ids keyed by session id, watched capture id sets and parameter values for
 * each agent. The package-private fields are filled by the RPC handlers in the same package. Only
 * addParam synchronizes.
 */
package com.miterel.gui.server.xmlrpc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.miterel.core.engine.Agent;
import com.miterel.core.engine.IUserParam;
import com.miterel.core.engine.Project;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ProjectInfo {

	Project project;
	
	byte[] data;
	
	Map<String, Agent> agents = Maps.newHashMap();
	
	Map<String, String> session2real = Maps.newHashMap();
	

	List<String[]> watchCaptures = Lists.newArrayList();
	
	Map<String, Map<String, String>> agent2param2value = Maps.newHashMap();

	private final String id;
	
	public ProjectInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<String[]> getWatchCaptures() {
		return watchCaptures;
	}

	public synchronized void addParam(String agentId, IUserParam param, String value) {
		Map<String, String> param2value = this.agent2param2value.get(agentId);
		if (param2value == null) {
			param2value = Maps.newHashMap();
			agent2param2value.put(agentId, param2value);
		}
		// Keys are lowercased then trimmed, so " Speed " and "speed" share one entry, and the
		// later value replaces the earlier one.
		param2value.put(StringUtils.trim(StringUtils.lowerCase(param.getParamName())), value);
		
	}
	
	
	
}
