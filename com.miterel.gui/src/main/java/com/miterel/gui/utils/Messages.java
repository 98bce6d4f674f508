/*
 * Static wrappers over ICU MessageFormat, where the one-argument form wraps its value in a
 * one-element array.
 */
package com.miterel.gui.utils;

import com.ibm.icu.text.MessageFormat;

public class Messages {
	public static String format(String pString, Object pArg1) {
		return MessageFormat.format(pString, new Object[] { pArg1 });
	}
	
	public static String format(String pString, Object[] pArgs) {
		return MessageFormat.format(pString, pArgs);
	}

	private Messages() {
	}
}
