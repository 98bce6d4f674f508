package com.miterel.core.engine;

/**
 * A value that the user of an agent gives at run time.
 */
public interface IUserParam {

	String getParamName();
}
