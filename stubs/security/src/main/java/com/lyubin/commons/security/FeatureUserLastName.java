/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: the licensee's last name.
 */
package com.lyubin.commons.security;

public class FeatureUserLastName extends Feature<String> {

	public FeatureUserLastName() {
		super(null);
	}

	public FeatureUserLastName(String value) {
		super(value);
	}
}
