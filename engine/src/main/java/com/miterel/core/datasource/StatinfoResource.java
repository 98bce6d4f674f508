package com.miterel.core.datasource;

import java.util.HashMap;
import java.util.Map;

/**
 * Something a run produced, e.g. a file: key "file_name" gives its path.
 */
public class StatinfoResource {

	public static final String FILE_NAME = "file_name";

	private final Map<String, Object> data = new HashMap<String, Object>();

	public StatinfoResource(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void setData(String key, Object value) {
		data.put(key, value);
	}
}
