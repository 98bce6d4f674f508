package com.miterel.gui.commands;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base of the named commands; subclasses implement execute and revert.
 */
public abstract class AbstractCommand implements ICommand {

	protected Log log = LogFactory.getLog(getClass());

	private String name;

	public AbstractCommand(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract void execute();

	public abstract void revert();

	@Override
	public String toString() {
		return name;
	}
}
