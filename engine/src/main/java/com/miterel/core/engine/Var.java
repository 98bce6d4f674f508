package com.miterel.core.engine;

/**
 * Names of run variables.
 */
public class Var {

	/** Prefix of the variables that a loop sets for each item. */
	public static final String VAR_LOCAL_PREFIX = "local:";
}
