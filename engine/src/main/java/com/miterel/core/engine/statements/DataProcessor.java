package com.miterel.core.engine.statements;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.miterel.core.engine.capture.CaptureItem;

/**
 * Turns a value found on a page into the value of a capture item: as it is, or the <code>index</code>-th match of a
 * regular expression in it. A binary processor captures the bytes at the address that the value gives.
 */
public class DataProcessor {

	private CaptureItem to;
	private String regexp;
	private int index;
	private boolean binary;

	public DataProcessor(String captureName) {
		this.to = new CaptureItem(captureName);
	}

	public DataProcessor(String captureName, String regexp, int index) {
		this(captureName);
		this.regexp = regexp;
		this.index = index;
	}

	public CaptureItem getTo() {
		return to;
	}

	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	/**
	 * @return the captured value, null when there is none
	 */
	public String process(String value) {
		if (value == null || regexp == null) {
			return value;
		}
		Matcher matcher = Pattern.compile(regexp).matcher(value);
		for (int i = 0; matcher.find(); i++) {
			if (i == index) {
				return matcher.group().trim();
			}
		}
		return null;
	}
}
