/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: the expiration date, null when the licence never expires.
 */
package com.lyubin.commons.security;

public class FeatureExpirationDate extends Feature<java.util.Date> {

	public FeatureExpirationDate() {
		super(null);
	}

	public FeatureExpirationDate(java.util.Date value) {
		super(value);
	}
}
