/*
 * Checked exception that wraps an underlying failure as its cause, thrown by server stop and
 * lookup.
 */
package com.miterel.gui.server.core;

public class WSServerException extends Exception {

	private static final long serialVersionUID = -5829622785734547908L;

	public WSServerException(Throwable e) {
		super(e);
	}
}
