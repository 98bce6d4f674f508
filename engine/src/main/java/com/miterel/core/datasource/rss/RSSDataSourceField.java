package com.miterel.core.datasource.rss;

import com.miterel.core.datasource.IDataSourceField;
import com.miterel.core.engine.capture.ICaptureItem;

/**
 * A named part of the feed (channelTitle, itemLink, ...): a capture's value, else its mask: literal text with
 * <code>${var}</code> variables, <code>&lt;current&gt;</code> for now; for dates with a capture, the mask is the date
 * format of the captured text.
 */
public class RSSDataSourceField implements IDataSourceField {

	private final String name;
	private String mask;
	private ICaptureItem capture;

	public RSSDataSourceField(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return null;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public ICaptureItem getCapture() {
		return capture;
	}

	public void setCapture(ICaptureItem capture) {
		this.capture = capture;
	}

	@Override
	public String toString() {
		return name;
	}
}
