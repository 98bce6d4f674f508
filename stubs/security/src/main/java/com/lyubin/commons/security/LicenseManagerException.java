/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: a licence was refused.
 */
package com.lyubin.commons.security;

public class LicenseManagerException extends Exception {

	private static final long serialVersionUID = -3011946360470717735L;

	/** The licence is for another product edition. */
	public static final int INVALID_EDITION = 1;
	/** The licence text is malformed or its signature does not verify. */
	public static final int INVALID_FORMAT = 2;

	private final int errorCode;

	public LicenseManagerException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
