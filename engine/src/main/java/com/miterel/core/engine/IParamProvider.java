package com.miterel.core.engine;

/**
 * Gives the values of an agent's user parameters for a run.
 */
public interface IParamProvider {

	/**
	 * @return the value, null to keep the parameter's default
	 */
	String getValue(IUserParam param);
}
