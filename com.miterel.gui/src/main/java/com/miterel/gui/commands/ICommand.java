package com.miterel.gui.commands;

/**
 * A change made by the user interface; queued and run by {@link CommandQueueManager}.
 */
public interface ICommand {

	/**
	 * Short text describing the command, e.g. for menus and logs.
	 */
	String getName();

	void execute();

	/**
	 * Undoes what {@link #execute()} did; commands that cannot be undone throw.
	 */
	void revert();
}
