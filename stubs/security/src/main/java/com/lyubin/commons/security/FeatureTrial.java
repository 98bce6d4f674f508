/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: whether the product runs as a trial; unlicensed means trial.
 */
package com.lyubin.commons.security;

public class FeatureTrial extends Feature<Boolean> {

	public FeatureTrial() {
		super(Boolean.TRUE);
	}

	public FeatureTrial(Boolean value) {
		super(value);
	}
}
