/*
 * Fluent builder that collects column builders, images, flags, title and message, then build()
 * turns them into a Hint. Columns are built in the order they were added, and each setter returns
 * the builder for chaining.
 */
package com.miterel.gui.dialogs;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

public class HintBuilder {
	private List<HintColBuilder> columns = Lists.newArrayList();
	private Map<String, Image> images = Maps.newHashMap();
	/**
	 * Kept as a Boolean so an unset border becomes false in build().
	 */
	private Boolean border;
	private boolean windowBackground;
	private boolean expandColor;
	private String title;
	private String message;

	public Hint build(){
		Hint hint = new Hint();
		// Each build() call builds the columns afresh and copies the image entries into the hint's
		// own map, so one builder can produce several hints.
		for(HintColBuilder c : columns){
			hint.cols.add(c.build());
		}
		hint.windowBackground = windowBackground;
		hint.border = border != null && border;
		hint.expandColor = expandColor;
		hint.images.putAll(images);
		hint.title = title;
		hint.message = message;
		return hint;
	}

	public HintBuilder addColumn(HintColBuilder col) {
		columns.add(col);
		return this;
	}
	
	public HintBuilder setBorder(boolean border){
		this.border = border;
		return this;
	}

	public HintBuilder setWindowBackground(boolean b) {
		windowBackground = b;
		return this;
	}

	public HintBuilder expandColor(boolean b) {
		expandColor = b;
		return this;
	}

	public HintBuilder addImage(String key, Image img) {
		this.images.put(key, img);
		return this;
	}

	public HintBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public HintBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

}
