package com.miterel.core.engine;

import com.miterel.core.engine.statements.iterators.ListItem;

/**
 * A list item that is a page address: a load-page statement inside a loop over such items loads each of them.
 */
public class UrlItem extends ListItem {

	public UrlItem(String url) {
		super(url);
	}

	public String getUrl() {
		return getValue();
	}
}
