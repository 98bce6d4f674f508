/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: the licensee's e-mail.
 */
package com.lyubin.commons.security;

public class FeatureUserEmail extends Feature<String> {

	public FeatureUserEmail() {
		super(null);
	}

	public FeatureUserEmail(String value) {
		super(value);
	}
}
