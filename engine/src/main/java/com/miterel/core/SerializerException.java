package com.miterel.core;

/**
 * A project could not be read or written.
 */
public class SerializerException extends Exception {

	private static final long serialVersionUID = 6120548736415587045L;

	public SerializerException(String message, Throwable cause) {
		super(message, cause);
	}
}
