/*
 * Stand-in for the maker's licence library (com.lyubin.commons.security), which cannot be had: a feature that a
 * verified licence grants. Without a verified licence every feature reads its unlicensed value.
 */
package com.lyubin.commons.security;

import java.util.HashMap;
import java.util.Map;

public abstract class Feature<T> {

	private static final Map<Class<?>, Feature<?>> features = new HashMap<Class<?>, Feature<?>>();

	private T value;

	protected Feature(T value) {
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	/**
	 * @return the feature of that kind; never null
	 */
	public static synchronized Feature getFeature(Class<? extends Feature> clazz) {
		Feature<?> feature = features.get(clazz);
		if (feature == null) {
			try {
				feature = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(clazz.getName(), e);
			}
		}
		return feature;
	}

	static synchronized void install(Feature<?>[] granted) {
		features.clear();
		for (Feature<?> feature : granted) {
			features.put(feature.getClass(), feature);
		}
	}
}
