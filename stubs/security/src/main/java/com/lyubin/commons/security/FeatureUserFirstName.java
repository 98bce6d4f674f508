/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: the licensee's first name.
 */
package com.lyubin.commons.security;

public class FeatureUserFirstName extends Feature<String> {

	public FeatureUserFirstName() {
		super(null);
	}

	public FeatureUserFirstName(String value) {
		super(value);
	}
}
