package com.miterel.gui.commands;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queue of pending commands. Commands are added, then run in the order they were added by
 * {@link #processPendingCommands()} on the calling thread.
 */
public class CommandQueueManager {

	private static Log log = LogFactory.getLog(CommandQueueManager.class);

	private static CommandQueueManager instance = new CommandQueueManager();

	private final LinkedList<ICommand> pending = new LinkedList<ICommand>();

	private CommandQueueManager() {
	}

	public static CommandQueueManager getInstance() {
		return instance;
	}

	public void addCommand(ICommand command) {
		synchronized (pending) {
			pending.add(command);
		}
	}

	public void addCommands(List<? extends ICommand> commands) {
		synchronized (pending) {
			pending.addAll(commands);
		}
	}

	public void addCommandAndProcess(ICommand command) {
		addCommand(command);
		processPendingCommands();
	}

	/**
	 * Runs every pending command once. A failing command is logged and the following ones still
	 * run; the first failure is thrown again at the end.
	 */
	public void processPendingCommands() {
		RuntimeException failure = null;
		while (true) {
			ICommand command;
			synchronized (pending) {
				if (pending.isEmpty()) {
					break;
				}
				command = pending.removeFirst();
			}
			try {
				log.debug("Executing command: " + command.getName());
				command.execute();
			} catch (RuntimeException e) {
				log.error("Command failed: " + command.getName(), e);
				if (failure == null) {
					failure = e;
				}
			}
		}
		if (failure != null) {
			throw failure;
		}
	}
}
