/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: the licensed edition (ws4lite, ws4se, ws4pro, ws4ent).
 */
package com.lyubin.commons.security;

public class FeatureMiteRelEdition extends Feature<String> {

	public FeatureMiteRelEdition() {
		super(null);
	}

	public FeatureMiteRelEdition(String value) {
		super(value);
	}
}
