package com.miterel.gui.scheduler.perspective.editors;

import com.miterel.gui.scheduler.perspective.ImageResource;
import com.miterel.gui.scheduler.perspective.service.ServerInfo;
import com.miterel.gui.server.core.ifaces.IAgentTask;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the agent task editor: one task of one server. Two inputs are equal when they name the same task id,
 * so a task opens in one editor only.
 */
public class AgentTaskEditorInput implements IEditorInput {

	private ServerInfo serverInfo;
	private IAgentTask agentTask;
	private String taskId;

	public AgentTaskEditorInput(ServerInfo serverInfo, IAgentTask agentTask) {
		this.serverInfo = serverInfo;
		this.agentTask = agentTask;
		try {
			this.taskId = agentTask.getTaskId();
		} catch (RemoteException e) {
			this.taskId = null;
		}
	}

	public IAgentTask getAgentTask() {
		return agentTask;
	}

	public ServerInfo getServerInfo() {
		return serverInfo;
	}

	public String getTaskId() {
		return taskId;
	}

	public boolean exists() {
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		return ImageResource.getImageDescriptor(ImageResource.OBJ_TASK);
	}

	public String getName() {
		try {
			return StringUtils.defaultString(agentTask.getName());
		} catch (RemoteException e) {
			return "Task";
		}
	}

	public IPersistableElement getPersistable() {
		return null;
	}

	public String getToolTipText() {
		try {
			return agentTask.getName() + " - " + agentTask.getAgentName() + " [" + agentTask.getProjectFileName() + "]";
		} catch (RemoteException e) {
			return getName();
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object getAdapter(Class adapter) {
		if (adapter == IAgentTask.class) {
			return agentTask;
		}
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof AgentTaskEditorInput)) {
			return false;
		}
		AgentTaskEditorInput other = (AgentTaskEditorInput) obj;
		if (taskId == null || other.taskId == null) {
			return other.agentTask == agentTask;
		}
		return taskId.equals(other.taskId);
	}

	@Override
	public int hashCode() {
		return taskId == null ? 0 : taskId.hashCode();
	}
}
