/*
 * Base for commands that create a new agent task inside a group. Setters collect project, agent,
 * mode and repeat settings. createTask builds the task through the server factory with a name that
 * no item in the group already has. fillDefaults copies the data mode and repeat values onto a
 * scheduling object. Subclasses call both methods and submit the results themselves. Unlike the
 * safe-command base, these methods pass remote failures on to the caller.
 */
package com.miterel.gui.scheduler.perspective.commands;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.miterel.commons.utils.Assert;
import com.miterel.commons.utils.INamedItem;
import com.miterel.commons.utils.MutableObject;
import com.miterel.commons.utils.NamedItemUtils;
import com.miterel.gui.commands.AbstractCommand;
import com.miterel.gui.server.core.ifaces.IAgentTask;
import com.miterel.gui.server.core.ifaces.IGroup;
import com.miterel.gui.server.core.ifaces.IGroupItem;
import com.miterel.gui.server.core.ifaces.ISchedulingData;
import com.miterel.gui.server.core.ifaces.IMiteRelServer;

import java.rmi.RemoteException;
import java.util.Arrays;

public abstract class CmdAgentTask extends AbstractCommand{
	
	protected IMiteRelServer server;
	protected IGroup group;
	private String projectFileName;
	private String projectId;
	private String agentId;
	private String agentName;
	/**
	 * The int and long settings that are never set stay at Java's default of zero.
	 */
	private int taskMode;
	private int dataMode;
	private int maxRepeateCount;
	private long repeaEvery;
	private long repeatInterval;
	
	protected CmdAgentTask(IMiteRelServer server, IGroup group, String label) {
		super(label);
		Assert.isNotNull(server);
		Assert.isNotNull(group);
		this.server = server;
		this.group = group;
	}
	
	public void setProjectFileName(String projectFileName) {
		this.projectFileName = projectFileName;
	}
	
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}	
	
	public void setTaskMode(int taskMode) {
		this.taskMode = taskMode;
	}
	
	public void setDataMode(int dataMode) {
		this.dataMode = dataMode;
	}
	
	protected IAgentTask createTask() throws RemoteException {
		// The group's current items are mapped to named items, and the utility is asked for a name
		// on the base "Task" that none of them already uses. Collections2.transform gives a lazy
		// view, so each item's name is read remotely when the utility iterates it.
		String name = NamedItemUtils.generateUniqName(Collections2.transform(Arrays.asList(group.getItems()),new Function<IGroupItem, INamedItem>() {
			@Override
			public INamedItem apply(final IGroupItem item) {
				final MutableObject holder = new MutableObject();
				// If a name cannot be read, the holder stays empty, so that item adds a null name
				// instead of stopping task creation.
				try { holder.setValue(item.getName()); } catch (RemoteException e) { e.printStackTrace(); };
				return new INamedItem() {
					@Override
					public String getName() { return (String) holder.getValue(); }
					public String getDescription() { return null; }
				};
			}
		}),"Task");
		IAgentTask agentTask = server.getFactory().createAgentTask();
		agentTask.setProjectFileName(projectFileName);
		agentTask.setProjectId(projectId);
		// The group becomes the task's parent, and the same group is later passed to
		// scheduleNewTask by the subclasses.
		agentTask.setParent(group);
		agentTask.setMode(taskMode);
		agentTask.setAgentId(agentId);
		agentTask.setAgentName(agentName);
		agentTask.setName(name);
		return agentTask;
	}
	
	/**
	 * Sets only the mode and repeat fields; the schedule subclasses override this and call it
	 * first.
	 */
	protected void fillDefaults(ISchedulingData schedulingData) throws RemoteException {
		schedulingData.setMode(dataMode);
		schedulingData.setMaxRepeateCount(maxRepeateCount);
		schedulingData.setRepeatEvery(repeaEvery);
		schedulingData.setRepeatInterval(repeatInterval);
	};

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}
	
	
	public void setMaxRepeateCount(int maxRepeateCount) {
		this.maxRepeateCount = maxRepeateCount;
	}

	public void setRepeaEvery(long repeaEvery) {
		this.repeaEvery = repeaEvery;
	}
	
	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}
	
	
	
}
